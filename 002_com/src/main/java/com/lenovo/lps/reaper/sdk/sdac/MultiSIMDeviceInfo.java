/*
 * Gives per-slot subscriber ID, device ID and IMEI, plus an MEID, choosing a route by API level.
 * Below API 26 each getter reflects the same-named call onto the object from
 * android.provider.MultiSIMUtils.getDefault, turning null into an empty string; from API 26 it
 * delegates to the inner helper, which reflects on the telephony and subscription services. The
 * singleton's one-time construction also fills the static helper field.
 */
package com.lenovo.lps.reaper.sdk.sdac;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MultiSIMDeviceInfo {
    /**
     * Created lazily by getInstance; once set, later calls reuse it and their context argument is
     * not used.
     */
    private static MultiSIMDeviceInfo instance = null;

    /**
     * Assigned only when the constructor runs on API 26 or higher; only the API 26+ branches read
     * it.
     */
    private static MotoMultiSIMDeviceInfo motoInfo = null;

    /**
     * Null when the MultiSIMUtils class or its getDefault method is absent or the call fails, in
     * which case every pre-26 getter returns an empty string.
     */
    private Object multiSimUtils;

    /**
     * 
     * getInstance
     * <功能描述> 单例
     * 
     * @param context
     * @return
     * 
     */
    public static synchronized MultiSIMDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSIMDeviceInfo(context);
        }
        return instance;
    }

    /**
     * 
     * getSubscriberId
     * <功能描述> SubscriberId
     * 
     * @param position
     * @return
     * 
     */
    public final String getSubscriberId(int position) {
        if (Build.VERSION.SDK_INT < 26) {
            Object result;
            if ((result = invokeMethod("getSubscriberId", position)) != null)
                return (String)result;
        } 
        else
        {
        	return motoInfo.getSubscriberId(position);
        }

        return "";
    }

    /**
     * 
     * getDeviceId
     * <功能描述> DeviceId
     * 
     * @param position
     * @return
     * 
     */
    public final String getDeviceId(int position) {
        if (Build.VERSION.SDK_INT < 26) {
            Object result;
            if ((result = invokeMethod("getDeviceId", position)) != null)
                return (String)result;
        } 
        else
        {
        	// This path maps the slot onto the helper's IMEI list instead of asking for a per-slot
        	// device ID, so only slots 0 and 1 can yield a value.
        	return motoInfo.getDeviceId(position);
        }
        return "";
    }

    /**
     * 
     * getIMEI
     * <功能描述> IMEI
     * 
     * @param position
     * @return
     * 
     */
    public final String getIMEI(int position) {
        if (Build.VERSION.SDK_INT < 26) {
            Object result;
            if ((result = invokeMethod("getIMEI", position)) != null)
                return (String)result;
        } 
        else
        {
        	return motoInfo.getIMEI(position);
        }
        return "";
    }

    /**
     * 
     * getMEID
     * <功能描述> MEID
     * 
     * @return
     * 
     */
    public final String getMEID() {
        if (Build.VERSION.SDK_INT < 26) {
            Object result;
            if ((result = invokeMethod("getMEID")) != null)
                return (String)result;
        } 
        else
        {
        	return motoInfo.getMEID();
        }
        return "";
    }

    /**
     * 
     * MultiSIMDeviceInfo
     * <功能描述> 构造函数
     * 
     * @param context
     * 
     */
    private MultiSIMDeviceInfo(Context context) {
    	if (Build.VERSION.SDK_INT >= 26)
    	{
    		motoInfo = new MotoMultiSIMDeviceInfo(context);
    	}
        // invokeStaticMethod returns null when the class cannot be loaded or getDefault is not
        // declared, so such devices leave the field null instead of throwing.
        multiSimUtils = ReflectUtils.invokeStaticMethod("android.provider.MultiSIMUtils", "getDefault",
            new Class[] {Context.class},
            new Object[] {context});
    }

    /**
     * 
     * invokeMethod
     * <功能描述> 反射
     * 
     * @param methodName
     * @param position
     * @return
     * 
     */
    private Object invokeMethod(String methodName, int position) {
        Object result = null;
        if (multiSimUtils != null)
            try {
                result = ReflectUtils.invokeInstanceMethod(multiSimUtils, methodName,
                    new Class[] {int.class},
                    position);
            } catch (Exception e) {
            }

        return result;
    }

    /**
     * 
     * invokeMethod
     * <功能描述> 反射
     * 
     * @param methodName
     * @return
     * 
     */
    private Object invokeMethod(String methodName) {
        Object result = null;
        if (multiSimUtils != null)
            try {
                result = ReflectUtils.invokeNoArgMethod(multiSimUtils, methodName);
            } catch (Exception e) {
            }

        return result;
    }

    /**
     * Reflects on the telephony and subscription services to turn a slot index into a subscription
     * ID, IMEI list or MEID, giving -1 or an empty string when a call yields nothing.
     */
    public class MotoMultiSIMDeviceInfo {
        private Object telephonyManager;

        private Object subscriptionManager;

        MotoMultiSIMDeviceInfo(Context context) {
            telephonyManager = null;
            subscriptionManager = null;

            telephonyManager = (TelephonyManager)context.getSystemService("phone");
            subscriptionManager = (SubscriptionManager)context.getSystemService("telephony_subscription_service");
        }

        private Object invokeMethod(Object obj, String methodName, int subId) {
            Object result = null;
            if (obj != null) {
                try {
                    result = ReflectUtils.invokeInstanceMethod(obj,
                        methodName,
                        new Class[] {int.class},
                        subId);
                } catch (Exception e) {
                    Log.d("MotoMultiSIMDeviceInfo", e.toString());
                }
            }
            return result;
        }

        private Object invokeMethod(Object obj, String methodName) {
            Object result = null;
            if (obj != null) {
                try {
                    result = ReflectUtils.invokeInstanceMethod(obj, methodName, new Class[] {});
                } catch (Exception e) {
                    Log.d("MotoMultiSIMDeviceInfo", e.toString());
                }
            }
            return result;
        }

        public int getSubId(int slotIndex) {
            Log.d("MotoMultiSIMDeviceInfo", "subscriptionManager:" + subscriptionManager);
            Object result;
            // The result is cast to an int array of subscription IDs and its first entry is used;
            // -1 stands for no subscription, both when the call fails and when the array is empty.
            if ((result = invokeMethod(subscriptionManager, "getSubId", slotIndex)) == null) {
                return -1;
            }
            int[] subIds = (int[])result;
            if (subIds.length == 0) {
                return -1;
            }
            else {
                return subIds[0];
            }

        }

        public String getSubscriberId(int slotIndex) {
            int subId = getSubId(slotIndex);
            Object result;
            if ((result = invokeMethod(telephonyManager, "getSubscriberId", subId)) != null) {
                return (String)result;
            }
            return "";
        }

        public String getIMEI(int slotIndex) {
            int subId = getSubId(slotIndex);
            Object result;
            // The IMEI is requested by the subscription ID found above, not by the slot index, and
            // -1 is passed on unchanged.
            if ((result = invokeMethod(telephonyManager, "getImei", subId)) != null) {
                return (String)result;
            }
            return "";
        }

        public String getDeviceId(int slotIndex) {
            Log.d("MotoMultiSIMDeviceInfo", "slotIndex:" + slotIndex);
            // Only two slots are supported; any other index returns an empty string before either
            // service is touched.
            if (slotIndex < 0 || slotIndex > 1) {
                return "";
            }

            List<String> imeiList = getImeiList();
            // One IMEI is returned for every valid slot; two are chosen by slot index; any other
            // count, including zero, gives an empty string. Example: [A] gives A for slots 0 and
            // 1, [A, B] gives B for slot 1.
            if (imeiList.size() == 1) {
                return imeiList.get(0);
            }
            if (imeiList.size() == 2) {
                return imeiList.get(slotIndex);
            }
            else {
                return "";
            }

        }

        public String getMEID() {
            String meid = getMeidForCDMA();
            if (meid == null || meid.length() == 0) {
                meid = getMeidForGSM();
            }
            return meid;
        }

        /**
         * Scans every slot counted by getSimCount, parses the first 14 characters of each device
         * ID as a number and keeps the smallest, with 0 meaning nothing found.
         */
        private String getMeidForCDMA() {
            String deviceId = null;
            Long minId = 0L;

            Object result = null;
            int simCount = 0;
            if ((result = invokeMethod(telephonyManager, "getSimCount")) != null) {
                simCount = ((Integer)result).intValue();
            }

            for (int k = 0; k < simCount; k++) {
                if ((result = invokeMethod(telephonyManager, "getDeviceId", k)) != null) {
                    deviceId = (String)result;
                }

                if (null != deviceId) {
                    try {
                        // IDs shorter than 14 characters or with non-digits throw here and are
                        // logged and skipped.
                        Long curId = Long.parseLong(deviceId.substring(0, 14));
                        // The first parsed value is taken as is; after that only a smaller one
                        // replaces it. Example: IDs starting 86000000000005 and 86000000000003
                        // leave 86000000000003.
                        if (minId == 0L) {
                            minId = curId;
                        }
                        else {
                            if (minId > curId) {
                                minId = curId;
                            }
                        }
                    } catch (Exception e) {
                        Log.d("MotoMultiSIMDeviceInfo", e.toString());
                    }
                }
            }

            if (minId != 0L) {
                return String.valueOf(minId);
            }
            return "";
        }

        /**
         * Takes the first IMEI and drops its last character, so a 15-character IMEI gives its
         * first 14; an empty list or a one-character entry gives an empty string.
         */
        private String getMeidForGSM() {
            List<String> imeiList = getImeiList();
            if (imeiList != null && imeiList.size() > 0) {
                String meid = imeiList.get(0);
                if (meid != null && meid.length() - 1 > 0) {
                    return meid.substring(0, meid.length() - 1);
                }
            }
            return "";
        }

        /**
         * Walks slots 0 to getSimCount minus 1, using getImei and falling back to getDeviceId when
         * that is empty; slots with neither are skipped, so list positions can differ from slot
         * numbers.
         */
        private List<String> getImeiList() {
            List<String> imeiList = new ArrayList<String>();

            Log.d("MotoMultiSIMDeviceInfo", "telephonyManager:" + telephonyManager);
            Object result = null;
            // An unreadable SIM count gives an empty list, which makes getDeviceId and the GSM
            // MEID path return empty strings.
            if ((result = invokeMethod(telephonyManager, "getSimCount")) == null) {
                return imeiList;
            }

            int count = ((Integer)result).intValue();

            for (int i = 0; i < count; i++) {
                String imei = null;
                if ((result = invokeMethod(telephonyManager, "getImei", i)) != null) {
                    imei = (String)result;
                }

                if (TextUtils.isEmpty(imei)) {
                    if ((result = invokeMethod(telephonyManager, "getDeviceId", i)) != null) {
                        imei = (String)result;
                    }
                }
                if (!TextUtils.isEmpty(imei)) {
                    imeiList.add(imei);
                }

            }
            return imeiList;
        }
    }
}
