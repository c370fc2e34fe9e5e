package vitamin.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Stand-in for vitamin's buffer helpers: direct buffers in native order, as GL's pointer calls need. */
public class BufferUtils {

	public static FloatBuffer createFloatBuffer(int count) {
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
