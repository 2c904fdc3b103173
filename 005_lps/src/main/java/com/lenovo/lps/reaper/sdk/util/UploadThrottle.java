package com.lenovo.lps.reaper.sdk.util;

public final class UploadThrottle {
	public static int[] computeUploadPlan(int paramInt1, int paramInt2,
			long paramLong) {
		int j = 1;
		int i = 1;
		long l = paramLong / 60000L;
		if ((l >= 1L) && (l <= 30L)) {
			j = UploadLimits.primaryLimits[0];
			i = UploadLimits.secondaryLimits[0];
		} else if ((l > 30L) && (l <= 240L)) {
			j = UploadLimits.primaryLimits[1];
			i = UploadLimits.secondaryLimits[1];
		} else if ((l > 240L) && (l <= 960L)) {
			j = UploadLimits.primaryLimits[2];
			i = UploadLimits.secondaryLimits[2];
		} else {
			j = UploadLimits.primaryLimits[3];
			i = UploadLimits.secondaryLimits[3];
		}
		int k = Math.min(paramInt1 % 300 > 0 ? paramInt1 / 300 + 1
				: paramInt1 / 300, j);
		int m = Math.min(paramInt2 % 300 > 10 ? paramInt2 / 300 + 1
				: paramInt2 / 300, i);
		k++;
		m = (int) (m * 1.3D);
		int[] arrayOfInt = new int[2];
		arrayOfInt[0] = k;
		arrayOfInt[1] = m;
		return arrayOfInt;
	}

	public static int[] computeDefaultPlan(int paramInt1, int paramInt2) {
		int j = 2;
		int i = 6;
		int k = Math.min(paramInt1 % 300 > 0 ? paramInt1 / 300 + 1
				: paramInt1 / 300, j);
		int m = Math.min(paramInt2 % 300 > 10 ? paramInt2 / 300 + 1
				: paramInt2 / 300, i);
		k++;
		m = (int) (m * 1.3D);
		int[] arrayOfInt = new int[2];
		arrayOfInt[0] = k;
		arrayOfInt[1] = m;
		return arrayOfInt;
	}
}
