/*
 * Keeps one direct byte buffer of size × size bytes and reuses it while the requested side length
 * stays the same.
 */
package com.midenex.wftl;

import java.nio.ByteBuffer;

public class QRCodeInfo {
	int size = 0;
	ByteBuffer byteBuffer = null;

	public ByteBuffer CreateByteBuffer(int size) {
		if ((this.size != size) || (byteBuffer == null)) {
			try {
				// E.g. size 21 gives 441 bytes.
				byteBuffer = ByteBuffer.allocateDirect(size * size);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (byteBuffer != null) {
				this.size = size;
			}

		}
		return byteBuffer;
	}

	public ByteBuffer GetByteBuffer() {
		return byteBuffer;
	}
	
	public int getSize() {
		return size;
	}

}
