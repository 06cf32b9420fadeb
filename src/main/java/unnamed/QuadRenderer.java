/*
 * Holds a square from -1 to 1 on x and y as a vertex buffer and draws it in half-transparent green
 * using OpenGL ES 1.0 fixed-function calls.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class QuadRenderer {
	private FloatBuffer vertexBuffer;

	private float[] vertices = {-1.0f, -1.0f, 0.0f, // 0. left-bottom
														 -1.0f, 1.0f, 0.0f, // 1. left-top
														 1.0f, -1.0f, 0.0f, // 2. right-bottom
														 1.0f, 1.0f, 0.0f }; // 3. right-top


	public QuadRenderer() {
		// A direct buffer in native byte order holds the 12 floats at 4 bytes each so GL can read
		// it; position(0) rewinds it after put.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	private void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(0.0f, 1.0f, 0.0f, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// The strip order left-bottom, left-top, right-bottom, right-top forms two triangles that
		// cover the square.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
