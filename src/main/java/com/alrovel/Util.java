/*
 * Finds and loads the native "ac" library from several places in turn. ensureLoaded first promotes
 * a pending libac.so.up in the app's files directory when its MD5 matches the companion checksum
 * file. It then tries files/libac.so, files/libac_ex.so and System.loadLibrary("ac"). Last, on ARM
 * devices whose class loader lists no libac.so, it copies the armeabi build out of the APK and
 * loads it. The class-loader helpers read the private pathList and nativeLibraryDirectories fields
 * by reflection and accept either an array or a list.
 */
package com.alrovel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {
	private static final AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * Called before every native event, so the whole search repeats each time; only the update
	 * step is limited to the first call. The do/while(false) lets each break jump to the final
	 * flag update with the current result.
	 */
	public static synchronized boolean ensureLoaded(Context context) {
		boolean result = false;
		
		File targetFilePath = new File(context.getFilesDir().getAbsolutePath()
				+ "/" + "libac.so");
		
		do {
			// The flag is set at the end of every call, so the update check runs only on the first
			// call in a process.
			if (!initialized.get()) {
				final String absDir = context.getFilesDir().getAbsolutePath();
				final String tarLib = absDir + "/libac.so.up";
				final String hashPath = absDir + "/" + ".libac.so.up" + ".md5";

				final File tarLibFile = new File(tarLib);
				final File md5File = new File(hashPath);
				boolean canUpdate = false;
				// The checksum file name starts with a dot: ".libac.so.up.md5".
				if (tarLibFile.exists() && md5File.exists()) {
					final String checksumTar = computeMd5(tarLibFile);
					if (checksumTar != null) {
						final String strVerify = readMd5File(md5File);
						if (strVerify != null) {
							// A checksum mismatch deletes both files, so a bad update is not
							// retried on a later start.
							if (!strVerify.equalsIgnoreCase(checksumTar)) {
								if (tarLibFile.exists()) {
									tarLibFile.delete();
								}
								if (md5File.exists()) {
									md5File.delete();
								}
							} else {
								// move the update into place.
								tarLibFile.renameTo(new File(absDir + "/libac.so"));
								if (md5File.exists()) {
									md5File.delete();
								}
								canUpdate = true;
							}
						}
					}
				}
				
				// After a promoted update, that load result is returned as is, with no fallback to
				// the other locations.
				if (canUpdate) {
					result = loadLibraryFile(targetFilePath.getAbsolutePath());
					initialized.set(true);
					break;
				}
			}
		
			if (targetFilePath.exists()) {
				result = loadLibraryFile(targetFilePath.getAbsolutePath());
				break;
			} else {
				// From here on targetFilePath names libac_ex.so, so when neither file exists the
				// APK copy is later written to files/libac_ex.so.
				targetFilePath = new File(context.getFilesDir().getAbsolutePath() + "/" + "libac_ex.so");
				if (targetFilePath.exists()) {
					result = loadLibraryFile(targetFilePath.getAbsolutePath());
					break;
				}
			}
			
			try {
				System.loadLibrary("ac");
				result = true;
			} catch (UnsatisfiedLinkError e) {
			}

			// The extraction path runs only when loadLibrary failed and no class-loader directory
			// holds libac.so.
			if (!result) {
				if (!hasNativeLibrary(context)) {
					final String cpu_abi = Build.CPU_ABI;
					final String cpu_abi2 = Build.CPU_ABI2;
					final String cpu_abilist = getSystemProperty("ro.product.cpu.abilist");
					
					// Any of the three ABI strings containing "arm" qualifies; an empty property
					// string never matches.
					final boolean isArm = cpu_abi.contains("arm") || cpu_abi2.contains("arm") || cpu_abilist.contains("arm");
					if (isArm) {
						extractLibrary(context, targetFilePath.getAbsolutePath());
						
						// Example: an abilist of "arm64-v8a,armeabi-v7a,armeabi" contains "64". If
						// the app's library directories then show only armeabi-v7a, is32BitArmOnly
						// is true and the extracted copy is loaded. Otherwise the break leaves
						// result false with the file already written.
						final boolean support64bit = getSystemPropertyOrDefault("ro.product.cpu.abilist64", "").contains("64") || getSystemProperty("ro.product.cpu.abilist").contains("64");
						if (support64bit) {
							if (!is32BitArmOnly(context)) {
								break;
							}
						}
						
						result = loadLibraryFile(targetFilePath.getAbsolutePath());
					}
				}
			}

		} while (false);

		initialized.set(true);
		return result;
	}

	/**
	 * defval is returned only when the reflective call throws; a missing property yields whatever
	 * get returns for the empty default passed in.
	 */
	private static String getSystemPropertyOrDefault(String strKey, String defval) {
		String strRet = defval;
		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get", new Class[] { String.class, String.class });
			strRet = (String) get.invoke(SystemProperties, new Object[] { strKey, "" });
		} catch (Exception e) {
		}
		return strRet;
	}

	/**
	 * Returns "" when the reflective lookup throws.
	 */
	private static String getSystemProperty(String strKey) {
		String strRet = "";
		try {
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method get = SystemProperties.getMethod("get", new Class[] { String.class });
			strRet = (String) get.invoke(SystemProperties, new Object[] { strKey });
		} catch (Exception e) {
		}
		return strRet;
	}

	/**
	 * Returns null when MD5 is unavailable or the file cannot be opened. An IOException while
	 * reading becomes a RuntimeException, which ensureLoaded does not catch.
	 */
	private static String computeMd5(File file) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}

		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = is.read(buffer)) > 0)
				digest.update(buffer, 0, read);
			byte[] md5sum = digest.digest();
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);
			// BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints 31 hex
			// digits and is padded back to 32.
			output = String.format("%32s", output).replace(' ', '0');
			return output;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads at most 32 bytes in a single read and decodes them with the default charset. Anything
	 * after them, such as a trailing newline, is ignored. A shorter file leaves zero bytes in the
	 * buffer, so the string cannot equal a 32-character digest.
	 */
	private static String readMd5File(File md5TxtFile) {
		InputStream is = null;
		try {
			is = new FileInputStream(md5TxtFile);
		} catch (FileNotFoundException e) {
			return null;
		}

		byte[] buffer = new byte[32];
		try {
			is.read(buffer);
			return new String(buffer);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Copies lib/armeabi/libac.so from the installed APK to libPath, sizing the buffer from the
	 * entry's declared size. A missing entry or package info ends in an exception, and the method
	 * returns false.
	 */
	private static boolean extractLibrary(Context context, String libPath) {
		ZipFile zipfile = null;
		try {
			PackageInfo pkgInfo = getPackageInfo(context);
			String apkPath = pkgInfo.applicationInfo.sourceDir;
			zipfile = new ZipFile(apkPath);
			ZipEntry zipentry = zipfile.getEntry("lib/armeabi/libac.so"); //jar entry path
			InputStream in = zipfile.getInputStream(zipentry);
			long entryLength = zipentry.getSize();

			byte[] tmpbuf = new byte[1024*4];
			byte[] dataArray = new byte[(int)entryLength];
			int nPos = 0;
			int nLength = 0;
			while((nLength = in.read(tmpbuf)) != -1 ){
				System.arraycopy(tmpbuf, 0, dataArray, nPos, nLength);
				nPos += nLength;
			}

			in.close();

			FileOutputStream out = new FileOutputStream(libPath);
			out.write(dataArray, 0, (int) entryLength);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the package lookup throws.
	 */
	private static PackageInfo getPackageInfo(Context ctx) {
		PackageInfo outInfo = null;
		PackageManager pm = ctx.getPackageManager();
		try {
			outInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception err) {
		}
		return outInfo;
	}

	/**
	 * True unless System.load throws UnsatisfiedLinkError.
	 */
	private static boolean loadLibraryFile(String filePath) {
		boolean result = true;
		try {
			System.load(filePath);
		} catch (UnsatisfiedLinkError e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * True only when some native library directory path contains "armeabi-v7a" and none contains
	 * "arm64-v8a". A null pathList or a reflection failure yields false.
	 */
	private static boolean is32BitArmOnly(Context context) {
		final String arm_v7_flag = "armeabi-v7a";
		final String arm_v8a_flag = "arm64-v8a";
		int result = -1;
		
		do {
			boolean is_32bit_arm = false;
			boolean is_64bit_arm =false;
			
			try {
				PathClassLoader pathClassLoader = (PathClassLoader) context
						.getClassLoader();
				Object pathListObj = getPathList(pathClassLoader);
				if (pathListObj == null) {
					break;
				}
				Field nativeLibraryDirectories = pathListObj.getClass()
						.getDeclaredField("nativeLibraryDirectories");
				nativeLibraryDirectories.setAccessible(true);
				String strName = nativeLibraryDirectories.getType().getName();
				if (strName.contains("java.io.File")) {
					File[] nativeLibraryDirectories_file_entry = (File[]) nativeLibraryDirectories
							.get(pathListObj);
					for (int i = 0; i < nativeLibraryDirectories_file_entry.length; ++i) {
						final String strEntry = nativeLibraryDirectories_file_entry[i].getAbsolutePath();
						if (strEntry.contains(arm_v7_flag)) {
							is_32bit_arm = true;
						}
						if (strEntry.contains(arm_v8a_flag)) {
							is_64bit_arm = true;
						}
					}
				} else {
					List<File> nativeLibraryDirectories_list_entry = (List<File>) nativeLibraryDirectories
							.get(pathListObj);
					for (int i = 0; i < nativeLibraryDirectories_list_entry
							.size(); i++) {
						final String strEntry = nativeLibraryDirectories_list_entry
								.get(i).toString();
						if (strEntry.contains(arm_v7_flag)) {
							is_32bit_arm = true;
						}
						if (strEntry.contains(arm_v8a_flag)) {
							is_64bit_arm = true;
						}
					}
				}
			} catch (Exception e) {
			}
			
			// Example: directories [".../lib/arm"] give both flags false, so result is 1 and the
			// method returns false; [".../armeabi-v7a"] gives 0 and true.
			result = !is_32bit_arm ? 1 : (!is_64bit_arm ? 0 : 1);
		} while (false);
		
		return result == 0;
	}
	
	/**
	 * Reads the pathList field declared on BaseDexClassLoader, which the PathClassLoader inherits.
	 */
	private static Object getPathList(Object baseDexClassLoader)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException {
		Field localField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
		localField.setAccessible(true);
		return localField.get(baseDexClassLoader);
	}
	
	/**
	 * Reports whether any native library directory holds libac.so. Because failures count as
	 * found, a class loader that is not a PathClassLoader or a null pathList makes ensureLoaded
	 * skip APK extraction.
	 */
	private static boolean hasNativeLibrary(Context context) {
		boolean result = false;

		try {
			// a failure while inspecting the class loader is reported as found
			result = true;
			PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();

			Object pathListObj = getPathList(pathClassLoader);
			if (pathListObj == null) {
				return result;
			}

			Field nativeLibraryDirectories = pathListObj.getClass().getDeclaredField("nativeLibraryDirectories");
			nativeLibraryDirectories.setAccessible(true);
			String strName = nativeLibraryDirectories.getType().getName();
			
			if (strName.contains("java.io.File")) {
				File[] nativeLibraryDirectories_file_entry = (File[]) nativeLibraryDirectories
						.get(pathListObj);

				for (int i = 0; i < nativeLibraryDirectories_file_entry.length; ++i) {
					File file = new File(nativeLibraryDirectories_file_entry[i] + "/libac.so");
					if (file.exists()) {
						return true;
					}
				}
			} else {
				List<File> nativeLibraryDirectories_list_entry = (List<File>) nativeLibraryDirectories
						.get(pathListObj);

				for (int i = 0; i < nativeLibraryDirectories_list_entry.size(); i++) {
					File file = new File(nativeLibraryDirectories_list_entry.get(i) + "/libac.so");
					if (file.exists()) {
						return true;
					}
				}
			}
			result = false;
		} catch (Exception e) {
		}
		return result;
	}
}
