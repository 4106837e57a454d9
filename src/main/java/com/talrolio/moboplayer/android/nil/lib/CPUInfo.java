package com.talrolio.moboplayer.android.nil.lib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * What the processor is, read once when the class loads: x86 or ARM and its version, whether it
 * has NEON, how many cores. The player picks its native libraries by it.
 */
public class CPUInfo {
	public static boolean isX86 = false;
	public static int armVersion = 0;
	public static int cpuCount = 1;
	private static boolean neon = false;

	static {
		String arch = System.getProperty("os.arch", "").toLowerCase(Locale.US);
		isX86 = arch.contains("86") || arch.contains("amd64");
		if (arch.startsWith("aarch64") || arch.startsWith("arm64") || arch.startsWith("armv8")) {
			armVersion = 8;
			neon = true;
		} else if (arch.startsWith("armv")) {
			armVersion = Global.parseInt(arch.substring(4, 5));
			neon = readCpuFeatures().contains("neon");
		}
		cpuCount = Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	private static String readCpuFeatures() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.toLowerCase(Locale.US).startsWith("features")) {
					reader.close();
					return line.toLowerCase(Locale.US);
				}
			}
			reader.close();
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean hasNeon() {
		return neon;
	}

	/** Name of the decoder library built for this processor. */
	public static String getFFmpegName() {
		if (isX86) {
			return "ffmpeg_x86";
		}
		return armVersion >= 7 && neon ? "ffmpeg_v7_neon" : "ffmpeg_v5";
	}
}
