// Stand-in for the Baidu OCR SDK (the cloud OCR service): a "photo" is a UTF-8 JSON file holding what the
// service reads in it. ID and bank cards are parsed from it with Gson, the other kinds answer its JSON text.
// Missing, empty or non-JSON photos give onError. Results reach the listener on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class OCR {
    private static final int ERROR_KEYS = 110;
    private static final int ERROR_NO_IMAGE = 216200;
    private static final int ERROR_BAD_IMAGE = 216201;

    private static OCR instance;
    private AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
            deliver(listener, null, new OCRError(ERROR_KEYS, "empty API key or secret key"));
            return;
        }
        // The token is derived locally as a name-based UUID of key and secret, so the same pair
        // always gives the same token and no network is used; the SDK instead requests the token
        // from the Baidu service.
        String token = UUID.nameUUIDFromBytes((ak + ":" + sk).getBytes(StandardCharsets.UTF_8)).toString();
        AccessToken result = new AccessToken(token);
        synchronized (this) {
            accessToken = result;
        }
        deliver(listener, result, null);
    }

    public synchronized AccessToken getAccessToken() {
        return accessToken;
    }

    // The licence of the local quality check, known once a token is held.
    public synchronized String getLicense() {
        return accessToken == null ? null : "license-" + accessToken.getAccessToken();
    }

    public synchronized void release() {
        accessToken = null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize(params.getImageFile(), listener, json -> new Gson().fromJson(json, IDCardResult.class));
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        recognize(params.getImageFile(), listener, json -> new Gson().fromJson(json, BankCardResult.class));
    }

    // The bank card again, answering the photo's JSON text instead of typed fields.
    public void recognizeBankCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeBusinessCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizePassport(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeHandwriting(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    public void recognizeQrcode(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognizeJson(params, listener);
    }

    private void recognizeJson(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params.getImageFile(), listener, OcrResponseResult::new);
    }

    private interface Reader<T> {
        T read(String json);
    }

    // Reads the photo now, on the caller's thread, and hands the answer to the main thread.
    private <T> void recognize(File photo, OnResultListener<T> listener, Reader<T> reader) {
        try {
            // No request leaves the device: the answer is whatever JSON the file holds, whereas
            // the SDK uploads the image to the recognition service.
            deliver(listener, reader.read(readPhoto(photo)), null);
        } catch (OCRError e) {
            deliver(listener, null, e);
        } catch (JsonParseException e) {
            deliver(listener, null, new OCRError(ERROR_BAD_IMAGE, "photo does not match the document: " + e.getMessage()));
        }
    }

    private static String readPhoto(File photo) throws OCRError {
        if (photo == null || !photo.isFile()) {
            throw new OCRError(ERROR_NO_IMAGE, "no photo: " + photo);
        }
        String text;
        try {
            text = new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new OCRError(ERROR_NO_IMAGE, "cannot read photo: " + e.getMessage());
        }
        boolean isObject;
        try {
            isObject = !text.trim().isEmpty() && JsonParser.parseString(text).isJsonObject();
        } catch (JsonParseException e) {
            isObject = false;
        }
        if (!isObject) {
            throw new OCRError(ERROR_BAD_IMAGE, "nothing readable in the photo " + photo);
        }
        return text;
    }

    private static <T> void deliver(OnResultListener<T> listener, T result, OCRError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onResult(result);
            }
        });
    }
}
