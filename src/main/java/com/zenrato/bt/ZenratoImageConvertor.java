/*
 * Turns an Android Bitmap into a 1-bit monochrome Windows BMP, where only pure white pixels become
 * white and all others black. One BMPConvert overload writes a .bmp file under external storage
 * and returns a status code. The other returns the BMP bytes, or a one-byte array holding a
 * negative code. Both overloads first check that a file exists at the given path and that the
 * width fits the printer type. They then pack rows bottom-up and prepend a 62-byte header from
 * GetBMPHeader. The file path reaches CreateBMPFile through static fields set on each call.
 */
package com.zenrato.bt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZenratoImageConvertor {

	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_195 = -11;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_385 = -12;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_577 = -13;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_833 = -14;
	private static final int INCORRECT_PAPER_SIZE_OF_PRINTER = -15;

	private static final int FAIL_IMAGE_PROCESSING = -16;
	private static final int FAIL_CREATE_BMP = -17;
	private static final int BUFFER_OVERFLOW = -3;
	private static final int NOT_FOUND_IMAGE_FILE = -4;
	private static final int SUCCESS = 1;
	/**
	 * Upper bound in bytes on the packed pixel rows; going past it yields BUFFER_OVERFLOW.
	 */
	private static final int BUFF_SIZE = 1000000;


	/**
	 * Total BMP size computed by the byte-array BMPConvert; encodeBMP2 uses it to size the array
	 * it returns when the header cannot be built, so it must be set first.
	 */
	private int ImgtotSize = 0;

	/**
	 * Set by the file-writing BMPConvert and read by CreateBMPFile; being static, these are shared
	 * by all instances.
	 */
	private static String dPath = "";
	private static String outBmp = "";

	/**
	 * Returns SUCCESS (1) or a negative code. Only the existence of the file at fullPath is
	 * checked; pixels come from bmp. Width limits by printerType 1-4 are 194, 384, 576 and 832
	 * pixels.
	 */
	public int BMPConvert(int printerType, Bitmap bmp, String fullPath,  String dirPath, String bmpName) {
		File imageFile = new File(fullPath);
		if (!imageFile.exists()) return NOT_FOUND_IMAGE_FILE;

		int width = bmp.getWidth();

		if (printerType == 1) {
			if (width > 194) return IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
		} else if (printerType == 2) {
			if (width > 384) return IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
		} else if (printerType == 3) {
			if (width > 576) return IMAGE_WIDTH_SIZE_IS_LESS_THAN_577;
		} else if (printerType == 4) {
			if (width > 832) return IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
		} else {
			return INCORRECT_PAPER_SIZE_OF_PRINTER;
		}

		int height = bmp.getHeight();
		int pixels[] = new int[width*height];

		dPath = dirPath;
		outBmp = bmpName;

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		return encodeBMP(pixels, width, height);
	}

	/**
	 * Rows are packed bottom-up, as BMP stores them, one bit per pixel and padded to 4 bytes.
	 * Returns BUFFER_OVERFLOW past BUFF_SIZE and FAIL_IMAGE_PROCESSING if packing throws.
	 * Otherwise it returns CreateBMPFile's code.
	 */
	private int encodeBMP(int[] pixels, int width, int height) {

		int result = FAIL_IMAGE_PROCESSING;

		int imageLength;
		int pixel;
		int red, green, blue;

		int bytesPerLine;

		bytesPerLine = getBytesPerLine1(width);

		long offset = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream bos = new DataOutputStream(baos);
		try {
			byte[] buffer = new byte[bytesPerLine];
			// i starts at 1 and rises once per row, so imageLength ends equal to height.
			int i = 1;
			for (int y = height - 1; y >= 0; --y)
			{
				// Clear the line
				for (int k = 0; k < bytesPerLine; k++)
					buffer[k] = 0;

				for (int x = 0; x < width; x++)
				{
					int byteNo = x / 8;
					int bitNo  = x % 8;
					pixel = pixels[y*width+x];
					red = Color.red(pixel);
					green = Color.green(pixel);
					blue  = Color.blue(pixel);
					// Alpha is ignored, and any colour not exactly 255,255,255 gets a 0 bit, which
					// the palette maps to black.
					if (red == 255 && green == 255 && blue == 255) // white
					{
						buffer[byteNo] = setBit(buffer[byteNo], bitNo, 1);
					}
					else
					{
						buffer[byteNo] = setBit(buffer[byteNo], bitNo, 0);
					}
				}

				offset += buffer.length;
				// Example: width 384 gives 48 bytes per row, so more than 20833 rows overflow.
				if (offset > BUFF_SIZE) {
					return BUFFER_OVERFLOW;
				}
				i++;
				bos.write(buffer);
			}
			result = 0;
			imageLength = i-1;
		} catch (Exception ee) {
			return result;
		}

		try {
			byte[] bmpHeader = GetBMPHeader(width, imageLength);
			byte[] bmpFile = baos.toByteArray();

			result = CreateBMPFile(bmpHeader, bmpFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The path is the external storage root plus dPath plus "/" plus outBmp plus ".bmp". dPath is
	 * appended with no separator, so it must begin with one. Returns NOT_FOUND_IMAGE_FILE if the
	 * stream cannot open, or FAIL_CREATE_BMP if writing or closing fails.
	 */
	private int CreateBMPFile (byte[] header, byte[] image) {

		int result = NOT_FOUND_IMAGE_FILE;
		String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

		File dir = new File(extStorageDirectory+dPath);
		if (!dir.exists()) dir.mkdirs();

		try {
			FileOutputStream fos = new FileOutputStream(extStorageDirectory+dPath+"/"+outBmp+".bmp");

			try {
				fos.write(header);
				fos.write(image);
			} finally {
				fos.close();
			}

			result = SUCCESS;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result = FAIL_CREATE_BMP;
		}

		return result;
	}


	/**
	 * Runs the same checks as the file-writing overload, but returns the BMP bytes. Any successful
	 * result is at least the 62-byte header long, so a one-byte array always means an error code.
	 */
	public byte[] BMPConvert(int printerType, Bitmap bmp, String fullPath) {


		byte[] err = new byte[1];

		File imageFile = new File(fullPath);
		if (!imageFile.exists()) {
			err[0] = NOT_FOUND_IMAGE_FILE;
			return err;
		}

		int width = bmp.getWidth();

		if (printerType == 1) {
			if (width > 194) {
				err[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
				return err;
			}
		} else if (printerType == 2) {
			if (width > 384) {
				err[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
				return err;
			}
		} else if (printerType == 3) {
			if (width > 576) {
				err[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_577;
				return err;
			}
		} else if (printerType == 4) {
			if (width > 832) {
				err[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
				return err;
			}
		} else {
			err[0] = INCORRECT_PAPER_SIZE_OF_PRINTER;
			return err;
		}

		int height = bmp.getHeight();
		int pixels[] = new int[width*height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);


		// Lines padded to 32 bits, plus the 62-byte header
		ImgtotSize = ((width / 32) + (width % 32 != 0 ? 1 : 0)) * 4 * height + 62;

		byte rst[] = new byte[ImgtotSize];

		rst = encodeBMP2(pixels, width, height);

		return rst;
	}

	/**
	 * Packs rows exactly like encodeBMP, but reports overflow or a packing exception as a one-byte
	 * array holding the code.
	 */
	private byte[] encodeBMP2(int[] pixels, int width, int height) {

		int imageLength;
		int pixel;
		int red, green, blue;

		int bytesPerLine = getBytesPerLine1(width);

		long offset = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream bos = new DataOutputStream(baos);
		try {

			byte[] buffer = new byte[bytesPerLine];
			int i = 1;
			for (int y = height - 1; y >= 0; --y)
			{
				// Clear the line
				for (int k = 0; k < bytesPerLine; k++)
					buffer[k] = 0;

				for (int x = 0; x < width; x++)
				{
					int byteNo = x / 8;
					int bitNo  = x % 8;

					pixel = pixels[y*width+x];

					red = Color.red(pixel);
					green = Color.green(pixel);
					blue  = Color.blue(pixel);

					if (red == 255 && green == 255 && blue == 255) // white
					{
						buffer[byteNo] = setBit(buffer[byteNo], bitNo, 1);
					}
					else
					{
						buffer[byteNo] = setBit(buffer[byteNo], bitNo, 0);
					}
				}

				offset += buffer.length;
				if (offset > BUFF_SIZE) {
					byte err[] = new byte[1];
					err[0] = BUFFER_OVERFLOW;
					return err;
				}

				bos.write(buffer);

				i++;

			}
			imageLength = i-1;
		} catch (Exception ee) {
			byte err[] = new byte[1];
			err[0] = FAIL_IMAGE_PROCESSING;
			return err;
		}

		byte[] bmpImage = new byte[ImgtotSize];

		try {
			byte[] bmpHeader = GetBMPHeader(width, imageLength);
			byte[] bmpFile = baos.toByteArray();

			bmpImage = CreateBMP(bmpHeader, bmpFile);

		} catch (IOException e) {
			// an empty image of the expected size is returned
		}

		return bmpImage;
	}

	private byte[] CreateBMP(byte[] header, byte[] image) {

		byte[] ret = new byte[header.length + image.length];

		int index = 0;

		for (int i=0; i<ret.length; i++) {
			if (header.length > i) {
				ret[i] = header[i];
			} else {
				ret[i] = image[index];
				index++;
			}
		}

		return ret;
	}

	/**
	 * Builds a 14-byte file header, a 40-byte BITMAPINFOHEADER and an 8-byte palette.
	 * DataOutputStream writes big-endian, so each multi-byte field passes through swapEndian to
	 * land little-endian. A positive height marks rows as stored bottom-up.
	 */
	private byte[] GetBMPHeader (int width, int height) throws IOException {

		int imgAddr = 62;
		int bytesPerLine = getBytesPerLine1(width);
		int imageSize = height*bytesPerLine;

		int bmpbits = 1;

		int fileSize = (imageSize + imgAddr);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(fileSize);
		DataOutputStream bos       = new DataOutputStream(baos);

		bos.writeByte(0x42); // B
		bos.writeByte(0x4D); // M

		bos.writeInt(swapEndian(fileSize)); // file size in bytes in little endian format
		bos.writeInt(0);

		bos.writeInt(swapEndian(imgAddr)); // image data offset in little endian
		bos.writeInt(swapEndian(40));         // win32 BITMAPINFOHEADER block size
		bos.writeInt(swapEndian(width));
		bos.writeInt(swapEndian(height));
		bos.writeShort(swapEndian((short) 1));  // 1 plane
		bos.writeShort(swapEndian((short)bmpbits));  // bits per pixel
		bos.writeInt(0);  // no compression
		// Image size, both resolutions, colours used and important colours, all zero.
		bos.writeInt(0);
		bos.writeInt(0);
		bos.writeInt(0);
		bos.writeInt(0);
		bos.writeInt(0);

		// two-entry palette: black, then white
		bos.writeByte(0);
		bos.writeByte(0);
		bos.writeByte(0);
		bos.writeByte(255);

		// Bit value 1 selects this second entry, which is why white pixels set their bit to 1.
		bos.writeByte(255);
		bos.writeByte(255);
		bos.writeByte(255);
		bos.writeByte(255);

		byte[] header = baos.toByteArray();

		baos.close();

		return header;
	}

	/**
	 * Bit 0 is the high bit, so pixel x goes in byte x/8 under mask 1 << (7 - x%8); for example, x
	 * = 10 gives mask 0x20 in byte 1.
	 */
	private byte setBit(byte value, int bit, int bitVal)
	{
		if (bitVal == 0)
		{
			int mask = 1 << (7 - bit);
			value = (byte) (value & (~mask));
		}
		else
		{
			int mask = 1 << (7 - bit);
			value = (byte) (value | mask);
		}
		return value;
	}

	/**
	 * Rounds the packed width up to a multiple of 4 bytes; for example, width 100 gives (100+7)/8
	 * = 13 bytes, which rounds up to 16.
	 */
	private int getBytesPerLine1(int width)
	{
		int rst = 0;

		int mod = (width + 7) / 8;

		if (mod % 4 != 0) rst = ((mod/4)+1)*4;
		else rst = mod;

		return rst;

	}


	/**
	 * Reverses the four bytes; for example, 62 becomes 0x3E000000, which writeInt emits as 3E 00
	 * 00 00.
	 */
	private int swapEndian(int value)
	{
		int b1 = (value) & 0xff;
		int b2 = (value >> 8) & 0xff;
		int b3 = (value >> 16) & 0xff;
		int b4 = (value >> 24) & 0xff;

		return (b1<<24) | (b2<<16) | (b3<<8) | b4;
	}


	/**
	 * 16-bit version; 1 becomes 0x0100, which is written as 01 00.
	 */
	private short swapEndian(short value)
	{
		short b1 = (short)((value) & 0xff);
		short b2 = (short)((value >> 8) & 0xff);

		return (short)((b1<<8) | b2);
	}
}
