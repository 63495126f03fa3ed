/*
 * Turns an image file or input stream into a JPEG file at the path PathUtil.getSavePath returns,
 * aiming for under 256000 bytes. Input under 300 KiB is copied or written as is where possible.
 * Larger input is decoded with a sample size chosen from a target side length of 1080, 720 or 640
 * that MemoryCheck picks, retried with bigger samples if decoding fails, and rotated by EXIF in
 * the file variants. It is then re-encoded at falling JPEG quality until it fits or quality
 * bottoms out. noZeroSzie is set once by the Activity constructor and read by the sample-size
 * rule.
 */
package com.welnoto.ischool.util.compresimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @描述:压缩图片工具类 <br/>
 * 1.输入来源为本地图片和输入流 <br/>
 * 2.压缩之后保存为jpg <br/>
 * 3.将bitmap 转换为byte数组</br>
 * 4.调用缩放、旋转<br/>
 * 5.保存
 **/
public class BitmapCompresUtil {

	private static final int MIN_LENGTH = 1080;// 缩放的最小高度和宽度
	private static final int MIN_LENGTH2 = 720; // 手机内存低的时候
	private static final int MIN_LENGTH3 = 640; // 手机内存紧张的时候
	private static final int MIN_SAMPLE_SIZE = 2;// 最小缩小倍数
	private static final int MAX_IN_SAMPLE_SIZE = 64;// 最大缩小倍数
	private static final int COMPRES_MAX_SIZE = 256 * 1000;// 压缩质量到这个大小就不在压缩
	/**
	 * The quality loop in compresBitmap2LocalFile starts at 95; once a pass is written at quality
	 * 15 or lower the loop stops.
	 */
	private static final int QUERY_START = 95;
	private static final int QUERY_STEP = 5;
	private static final int QUERY_MIN = 15;
	/**
	 * 307200 is 300 × 1024, so a file of exactly 300 KiB already counts as large, because
	 * checkFileNeedChange uses a strict less-than.
	 */
	private static final int MAX_FLIE_SIZE = 307200;// 当文件小于300K时不压缩
	/**
	 * When true, the three-argument calculateInSampleSize returns 2 instead of 0 for images too
	 * small to need sampling, so those decode at half size.
	 */
	private boolean noZeroSzie = false;
	private static final String END_JPG = ".jpg";
	private static final String END_JPEG = ".jpeg";
	private static final String JPG = "jpg";
	private static final String JPEG = "jpeg";

	public BitmapCompresUtil() {
	}

	/**
	 * MemoryCheck is queried once here; the no-argument constructor leaves noZeroSzie false.
	 */
	public BitmapCompresUtil(Activity context) {
		noZeroSzie = isBad(context);
	}

	/**
	 * 获得压缩后的图片地址
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public String reSizeBitmap2File(String path, Activity context) throws IOException, FileNotFoundException, LowMemoryException {
		// Returns null for a null path, a missing or empty file, a failed decode, or an output
		// that is missing, empty or fails checkIsJpeg. LowMemoryException from getMinSize or
		// reBuildBitmap reaches the caller.
		if (path == null) {
			return null;
		}
		File originTmp = new File(path);
		if (!originTmp.exists() || originTmp.length() == 0) {
			return null;
		}
		Bitmap tmp = null;
		String dPath = PathUtil.getSavePath();// 目标文件路径 该路径由于file的限制 不能够为空
		// A small file that passes checkIsJpeg is copied unchanged; other small images are decoded
		// at full size and re-encoded, since the result must be JPEG.
		if (!checkFileNeedChange(originTmp.length())) {
			// 文件较小时不缩放，jpg直接复制
			if (checkIsJpeg(path)) {
				return FileUtil.copy2File(originTmp, dPath);
			} else {
				tmp = getBitmapFromPathNoZoom(path, context);
			}
		} else {
			tmp = getBitmapFromPath(path, context, originTmp.length());
		}
		// tmp may be null after a failed decode, and then this returns null;
		// compresBitmap2LocalFile recycles any bitmap it is given.
		dPath = compresBitmap2LocalFile(tmp, COMPRES_MAX_SIZE, dPath);
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}
		if (dPath == null) {
			return null;
		}
		File fTmp = new File(dPath);
		if ((!fTmp.exists()) || (fTmp.length() == 0)) {
			dPath = null;
		}
		// The saved name must pass checkIsJpeg too, so a result is returned only when the save
		// path ends in .jpg or .jpeg.
		if (dPath != null && !checkIsJpeg(dPath)) {
			dPath = null;
		}
		return dPath;
	}

	/**
	 * 从inputStream获得的压缩后的路径
	 * 
	 * @throws LowMemoryException
	 */
	public String reSizeBitmap2File(InputStream is, Activity context) throws IOException, FileNotFoundException, LowMemoryException {
		String dPath = PathUtil.getSavePath();// 目标文件路径 该路径由于file的限制 不能够为空
		if (is == null) {
			return null;
		}
		// The size test uses is.available(), the byte count the stream reports as readable without
		// blocking. Small data is written without decoding, so it gets no rotation or type check.
		if (!checkFileNeedChange(is.available())) {
			// 数据较小时直接写入文件
			dPath = FileUtil.write2File(is, dPath);
			return dPath;
		}
		Bitmap tmp = getBitmapFromStream(is, context);
		is.close();
		dPath = compresBitmap2LocalFile(tmp, COMPRES_MAX_SIZE, dPath);
		return dPath;
	}

	/**
	 * Only outWidth and outHeight are filled so calculateInSampleSize can run on an existing
	 * bitmap; the bitmap is then encoded at quality 100 and those bytes are decoded with that
	 * sample. If encoding fails, the input is returned unchanged; the input is never recycled
	 * here.
	 */
	public Bitmap reZoomBitmap(Bitmap tmp, int newSize) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.outWidth = tmp.getWidth();
		opts.outHeight = tmp.getHeight();
		opts.inSampleSize = calculateInSampleSize(opts, newSize);
		BitmapFactory.Options useOps = setOptions(opts);
		byte[] bytes = bitmap2Bytes(tmp);
		if (bytes != null) {
			tmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, useOps);
		}
		return tmp;
	}

	// 以inputStream 方式读取位图
	private Bitmap getBitmapFromStream(InputStream is, Activity context) throws IOException, LowMemoryException {
		// getMinSize can throw LowMemoryException before any decode.
		int minValue = getMinSize(context, is.available());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds pass reads from the stream, so the stream is marked before it and reset after
		// it, and the second decode reads the image from its start.
		is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(is, new Rect(), opts);
		is.reset();
		opts.inSampleSize = calculateInSampleSize(opts, minValue, noZeroSzie);
		opts = setOptions(opts);
		return BitmapFactory.decodeStream(is, new Rect(), opts);
	}

	/**
	 * 从StrpathName获取bitmap
	 * 
	 * @param path
	 *            源Image文件
	 * @param fileSize
	 * @throws LowMemoryException
	 */
	private Bitmap getBitmapFromPath(String path, Activity context, long fileSize) throws LowMemoryException {
		int minValue = getMinSize(context, fileSize);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = calculateInSampleSize(opts, minValue, noZeroSzie);
		opts = setOptions(opts);
		Bitmap tmp = null;
		// Any Throwable, including OutOfMemoryError, moves on to tryNewOptions, which may return
		// null.
		try {
			tmp = BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			tmp = tryNewOptions(opts, path);
		}
		int mask = getExifOrientation(path);
		if (mask != 0) {
			tmp = reBuildBitmap(tmp, mask);
		}
		return tmp;
	}

	/**
	 * 从StrpathName获取bitmap 不增加任何压缩比例
	 * 
	 * @throws LowMemoryException
	 */
	private Bitmap getBitmapFromPathNoZoom(String path, Activity context) throws LowMemoryException {
		// No sample size is set, so the first decode is full size and a retry in tryNewOptions
		// starts at 2.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts = setOptions(opts);
		Bitmap tmp = null;
		try {
			tmp = BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			tmp = tryNewOptions(opts, path);
		}
		int mask = getExifOrientation(path);
		if (mask != 0) {
			tmp = reBuildBitmap(tmp, mask);
		}
		return tmp;
	}

	// 计算压缩的尺寸
	private int calculateInSampleSize(BitmapFactory.Options options, int newSize, boolean isBad) {
		// 原图的大小
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 确定压缩尺寸
		int inSampleSize = isBad ? MIN_SAMPLE_SIZE : 0;
		// Only images with both sides at least newSize are sampled. For example, 2000x800 at 1080
		// returns 0 (full size), or 2 on a bad phone.
		if (!checkBitmapNeedChange(width, height, newSize)) { return inSampleSize; }
		inSampleSize = MIN_SAMPLE_SIZE;
		// Both sides are at least newSize here, so this test fails only when both equal newSize,
		// leaving 2. For 4000x3000 at 1080 the ratios are ceil(2.78)=3 and ceil(3.70)=4; the
		// smaller, 3, is clamped to 2..64.
		if (height > newSize || width > newSize) {
			final float hw = (float) newSize;
			final int heightRatio = (int) Math.ceil(height / hw);
			final int widthRatio = (int) Math.ceil(width / hw);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			inSampleSize = inSampleSize > MIN_SAMPLE_SIZE ? inSampleSize : MIN_SAMPLE_SIZE;
			if (inSampleSize > MAX_IN_SAMPLE_SIZE) {// 缩小倍数不超过上限
				inSampleSize = MAX_IN_SAMPLE_SIZE;
			}
		}
		return inSampleSize;
	}

	// 计算压缩的尺寸
	private int calculateInSampleSize(BitmapFactory.Options options, int newSize) {
		// 原图的大小
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 确定压缩尺寸
		int inSampleSize = 0;
		// Same rule as the three-argument version but without the bad-phone default; only
		// reZoomBitmap calls it.
		if (!checkBitmapNeedChange(width, height, newSize)) { return inSampleSize; }
		inSampleSize = MIN_SAMPLE_SIZE;
		if (height > newSize || width > newSize) {
			final float hw = (float) newSize;
			final int heightRatio = (int) Math.ceil(height / hw);
			final int widthRatio = (int) Math.ceil(width / hw);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			inSampleSize = inSampleSize > MIN_SAMPLE_SIZE ? inSampleSize : MIN_SAMPLE_SIZE;
			if (inSampleSize > MAX_IN_SAMPLE_SIZE) {// 缩小倍数不超过上限
				inSampleSize = MAX_IN_SAMPLE_SIZE;
			}
		}
		return inSampleSize;
	}

	// 统一设置操作
	private BitmapFactory.Options setOptions(BitmapFactory.Options opts) {
		// Clearing inJustDecodeBounds makes the next decode allocate pixels after a bounds pass;
		// the sample size already set is kept, and the same object is returned.
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inJustDecodeBounds = false;
		opts.inPreferQualityOverSpeed = false;
		opts.inTempStorage = new byte[256];
		return opts;
	}

	/**
	 * 获得调整质量后保存的地址 调用质量压缩并进行保存
	 * 
	 * @param bitmap
	 *            要保存的bitmap
	 * @param dPath
	 *            保存的目标地址
	 * @return dPath目标保存地址
	 * @throws FileNotFoundException
	 *             目标文件无法打开
	 */
	public String compresBitmap2LocalFile(Bitmap bitmap, float maxValue, String dPath) throws IOException, FileNotFoundException {
		// A null bitmap returns null without touching the target file.
		if (bitmap == null) { return null; }
		File dFile = new File(dPath);
		if (!dFile.exists()) {
			dFile.createNewFile();
		}
		FileOutputStream fos = null;
		// 本次质量百分比
		int query = QUERY_START;
		// 文件大小
		float value = 0;
		// The size of a quality-100 JPEG encode, measured in memory or else through a temp file,
		// only chooses the quality step.
		byte[] bs = bitmap2Bytes(bitmap);
		if (bs != null) {
			value = bitmap2Bytes(bitmap).length;
		} else {
			value = getBitmapLength(bitmap);
		}
		// 获得压缩质量变化的步长
		int step = computStep(dFile.length() != 0 ? dFile.length() : value);
		// true 未到达目标质量 false 结束压缩
		boolean loop = true;
		// 压缩图片
		while (loop) {
			// Each pass overwrites the file at the current quality. The loop ends when the written
			// file is under maxValue, or after a pass at quality 15 or lower. With step 15 the
			// qualities run 95, 80, 65, 50, 35, 20, 5, so the last pass can go below QUERY_MIN.
			fos = new FileOutputStream(dFile, false);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, query, fos);
				fos.flush();
				fos.close();
				float length = dFile.length();
				if (query > QUERY_MIN) {
					// 每次循环质量降低一定的量
					query = query - step;
				} else {
					loop = false;
				}
				if (loop) {
					loop = length >= maxValue;
				}
			} catch (Throwable e) {
				// 本次出现异常继续压缩，质量照常降低，到最低质量为止
				loop = query > QUERY_MIN;
				// A failed pass still lowers quality; after a failure at quality 15 or lower the
				// loop ends, and the file keeps whatever the last pass left.
				query = query - step;
				continue;
			}
		}
		// The caller's bitmap is recycled, so it must not be drawn or reused after this call.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// dPath is returned whether or not any pass wrote data; callers check the file.
		return dPath;
	}

	/**
	 * 拍摄图片的旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public static int getExifOrientation(String path) {
		// Only the three pure rotation tags map to degrees. A missing tag, normal or flipped
		// orientation, or an unreadable file gives 0, which callers treat as no rotation.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;

				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;

				break;
			}
		}
		return degree;
	}

	/**
	 * 将原有的bitmap 旋转特定角度
	 * 
	 * @param old
	 *            原有的bitmap
	 * @param degree
	 *            要旋转的角度
	 * @return 旋转后的bitmap
	 * @throws LowMemoryException
	 */
	public static Bitmap reBuildBitmap(Bitmap old, int degree) throws LowMemoryException {
		// Rotation draws a new filtered bitmap; old is not recycled. Any Throwable during creation
		// becomes LowMemoryException.
		if (old == null) { return null; }
		Matrix mtx = new Matrix();
		mtx.postRotate(degree);
		try {
			Bitmap rot = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), mtx, true);
			return rot;
		} catch (Throwable e) {
			throw new LowMemoryException();
		}
	}

	// 缩减option以便利创建出bitmap
	public static Bitmap tryNewOptions(BitmapFactory.Options opts, String path) throws LowMemoryException {
		// opts is changed in place. Starting from 0, samples 2, 4, 8, 16 and 32 are tried, and 64
		// is not; starting from 3, the tries are 6, 12, 24 and 48. Returns null if every try fails
		// or decodes nothing.
		if (opts.inSampleSize == 0) {
			opts.inSampleSize = MIN_SAMPLE_SIZE;
		} else {
			opts.inSampleSize = opts.inSampleSize * 2;
		}
		Bitmap tmp = null;
		while (opts.inSampleSize < MAX_IN_SAMPLE_SIZE) {
			try {
				tmp = BitmapFactory.decodeFile(path, opts);
			} catch (Throwable e1) {
				opts.inSampleSize = opts.inSampleSize * 2;
				continue;
			}
			if (tmp != null) { return tmp; }
			opts.inSampleSize = opts.inSampleSize * 2;
		}
		return tmp;
	}

	/**
	 * bitmap 转换为byte 数组
	 * 
	 * @param bm
	 *            传入进来的bitmap
	 * @return 返回的byte数组
	 * @throws IOException
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) throws IOException {
		byte[] bytes = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// The encode is at quality 100; any Throwable, including out of memory, yields null
			// rather than an error.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bytes = baos.toByteArray();
		} catch (Throwable e) {
			bytes = null;
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
		return bytes;
	}

	/**
	 * Returns the byte count of a quality-100 JPEG written to a temp file, which is deleted
	 * afterward, or 0 on any failure. It is used only when bitmap2Bytes returned null.
	 */
	private float getBitmapLength(Bitmap bitmap) {
		float length = 0;
		File tempFile = PathUtil.getTempPath();
		FileOutputStream fos = null;
		try {
			if (tempFile.exists()) {
				tempFile.createNewFile();
			}
			fos = new FileOutputStream(tempFile.getPath());
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				length = (float) tempFile.length();
			} catch (Throwable e) {
				return 0;
			} finally {
				tempFile.delete();
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return 0;
		} catch (IOException e1) {
			e1.printStackTrace();
			return 0;
		} finally {
			tempFile.delete();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return length;
	}

	private static boolean checkIsJpeg(String path) {
		// The name test lowercases the path, so "photo.JPG" passes. FileTypeCheck.isJpgFile must
		// also accept the path.
		String typeCache = MimeTypeMap.getFileExtensionFromUrl(path);
		String pathcache = path.toLowerCase();
		boolean hasJpegSuffix = pathcache.endsWith(END_JPG) || pathcache.endsWith(END_JPEG);
		boolean hasJpegExtension = (typeCache != null) && (typeCache.equals(JPEG) || typeCache.equals(JPG));
		boolean result = (hasJpegSuffix || hasJpegExtension) && FileTypeCheck.isJpgFile(path);
		return result;
	}

	/**
	 * 获得压缩值
	 * 
	 * @param context
	 * @param pathSize
	 *            文件大小
	 * @return newSize 缩放的目标边长
	 */
	private static int getMinSize(Activity context, long pathSize) throws LowMemoryException {
		// The side length is 1080 by default, 720 when isLowMemory holds, and 640 when
		// isLittleMemory also holds. isNoMemory is checked only inside the low-memory branch, and
		// then GC is requested and LowMemoryException thrown.
		int newSize = MIN_LENGTH;
		MemoryCheck memCheck = new MemoryCheck(context);
		if (memCheck.isLowMemory(pathSize)) {
			newSize = MIN_LENGTH2;
			if (memCheck.isLittleMemory(pathSize)) {
				newSize = MIN_LENGTH3;
			}
			if (memCheck.isNoMemory(pathSize)) {
				System.gc();
				throw new LowMemoryException();
			}
		}
		return newSize;
	}

	// 判断是否位烂机
	private static boolean isBad(Activity context) {
		MemoryCheck memCheck = new MemoryCheck(context);
		return memCheck.isBadPhone();
	}

	// 检查图片是否满足压缩标准
	private static boolean checkBitmapNeedChange(int width, int hight, int newSize) {
		// 1920x1080 at 1080 returns true; 1920x1000 returns false, because both sides must reach
		// newSize.
		return width >= newSize && hight >= newSize;
	}

	// 先检查文件大小并进行简单压缩(当文件小于300K时不压缩)
	private static boolean checkFileNeedChange(long length) {
		return length < MAX_FLIE_SIZE ? false : true;
	}

	// 根据文件大小分级 确定压缩值
	private static int computStep(float length) {
		// The length is scaled in float KiB and MiB. A length of 2,000,000 gives about 1953 KiB
		// and 1.91 MiB, so the step is 15; a length of 0 gives 5.
		int qualityStep = QUERY_STEP;
		float mlength = (length / 1024);
		float gLength = (mlength / 1024);
		if (gLength > 0) {
			qualityStep = 15;
		} else if (mlength > 500) {
			qualityStep = 10;
		} else {
			qualityStep = 5;
		}
		return qualityStep;
	}
}
