/*
 * Uploads stored analysis records in one batch once at least five exist, then deletes them from
 * the store. sendRequest checks the count, uploadAnalyses reads all rows, and sendAnalyses turns
 * them into newline-separated text. postPayload deflates that text and DES-encrypts it with the
 * first key of a timestamp-based pair. It then computes a CRC32 over the encrypted bytes and posts
 * them with the second key and the checksum as headers. Rows are deleted only after a post that
 * returned status 200 without an exception.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.http.HttpHelper;
import com.lenovo.lps.reaper.sdk.http.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.http.HttpResponse2;
import com.lenovo.lps.reaper.sdk.util.DesEncryptor;
import com.lenovo.lps.reaper.sdk.util.Utils;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

public final class UploadSendAnalysisTask extends ReaperHttpRequestTask {
    private DbManager analysisStore;
    /**
     * This buffer and the checksum below are static with no locking and are shared by every
     * instance, so two tasks of this type must not build or post at the same time.
     */
    private static final StringBuilder payloadBuffer = new StringBuilder(4096);
    private static final CRC32 crc32 = new CRC32();

    public UploadSendAnalysisTask() {
        super();
    }

    public UploadSendAnalysisTask(boolean handleImmediately) {
        super(handleImmediately);
    }

    @Override
    protected void sendRequest() {
        if (hasEnoughAnalyses()) {
            uploadAnalyses();
        } else {
            Logger2.info("UploadSendAnalysisTask",
                    "analysis number is not enough!");
        }
    }

    private boolean hasEnoughAnalyses() {
        // The threshold is five, so with four rows nothing is sent and they wait for a later run.
        if (analysisStore.countAnalysis() >= 5) {
            return true;
        }
        return false;
    }

    private void uploadAnalyses() {
        try {
            Analysis[] analyses = analysisStore.queryAnalysis();
            int reported = sendAnalyses(analyses);
            // Zero means there was nothing to send or the post failed, and the rows are kept in
            // both cases.
            if (reported == 0) {
                Logger2.debug("UploadSendAnalysisTask",
                        "no reported analysis.");
            } else {
                // The same array that was posted is passed in for deletion.
                analysisStore.deleteAnalysis(analyses);
            }
        } catch (Exception e) {
			Logger2.error("UploadSendAnalysisTask","some error occured when dispatch. " + e.getMessage());
        }
    }

    /**
     * @return reported number
     */
    private int sendAnalyses(Analysis[] analyses) {
        if (analyses == null || analyses.length == 0) {
            return 0;
        }

        int result = 0;
        try {
            byte[] payload = buildPayload(analyses).getBytes("UTF-8");
            postPayload(payload);
            // Success counts every row at once, so the result is either 0 or the array length.
            result = analyses.length;
            Logger2.info("UploadSendAnalysisTask",
                    result + " analysis(s) send success!");
        } catch (Exception e) {
            Logger2.exception("UploadSendAnalysisTask", "", e);
        }
        return result;
    }

    private String buildPayload(Analysis[] analyses) {
        // Cleared first because the static buffer still holds the previous batch.
        payloadBuffer.delete(0, payloadBuffer.length());
        String deviceId = ConfigManager.getInstance().getLocalDeviceId();
        String deviceIdType = ConfigManager.getInstance().getLocalDeviceIdType();
        String appToken = ConfigManager.getInstance().getAppToken();
        for (Analysis stats : analyses) {
            String one = String.format("", deviceId,
                    deviceIdType, appToken, stats.getStartTime(), stats.getEndTime(), stats.getCount(),
                    stats.getStatus(), stats.getNetworkType(), stats.getBytes(), stats.getRssi());
            payloadBuffer.append(one).append("\n");
        }
        return payloadBuffer.toString();
    }

    private void postPayload(byte[] payload) throws Exception {
        if (payload == null || payload.length == 0) {
            throw new Exception("bytes empty!");
        }
        // compress first
        payload = Utils.deflate(payload);

        // then do encrypt
        String[] keys = DesEncryptor.createTimestampPair();
        // Only the first key encrypts the payload, and the second key travels in the keypreHead
        // header.
        payload = DesEncryptor.desEncrypt(payload, keys[0].getBytes("UTF-8"));

        // The reset is needed because the static CRC32 keeps state from the previous upload. The
        // checksum covers the encrypted bytes, not the plain text.
        crc32.reset();
        crc32.update(payload);

        try {
            HttpResponse2 response = HttpHelper
                    .execute(new HttpRequestBuilder()
                            .setMethod(1)
                            .setReadTimeout(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance()
                                    .getRetryCount())
                            .setTrustAllCerts(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance()
                                    .isUseHttps())
                            .setUrl(new URL(ConfigManager.getInstance()
                                    .getStatisUrl()))
                            .setContentType("binary/octet-stream")
                            .addHeader("keypreHead", keys[1])
                            .addHeader("", String.valueOf(crc32.getValue()))
                            .setBody(payload).build());

            // Any status other than 200, other 2xx codes included, becomes an IOException, so
            // sendAnalyses reports 0.
            if (response.getStatusCode() != 200) {
                throw new IOException("response is not ok! reponse code = "
                        + response.getStatusCode());
            }
        } catch (UnknownHostException uhe) {
            // Rethrown unchanged, so it reaches sendAnalyses like any other exception.
            throw uhe;
        }
    }

    public void setAnalysisStore(DbManager st) {
        this.analysisStore = st;
    }

}
