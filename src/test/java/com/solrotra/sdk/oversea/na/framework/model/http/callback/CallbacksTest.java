/*
 * Unit tests that feed raw response bodies to the four HTTP callback types through onSuccessFilter
 * and record in got what their onSuccess or onFailure receives. The bodies include lenient JSON
 * with unquoted keys and values, text that is not JSON, and JSON missing the expected part, each
 * showing which case becomes onFailure.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    /**
     * Shared by each callback and the asserts. JUnit creates a new instance per test method, so it
     * starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();

    @Test
    public void apiCallbackParsesCodeMsgAndData() {
        ApiCallback cb = new ApiCallback() {
            public void onStart() {
            }

            public void onSuccess(int statusCode, ResponseData r) {
                got.add(statusCode + " " + r.getCode() + " " + r.getMsg() + " " + r.getData());
            }

            public void onFailure(Throwable t) {
                got.add(t);
            }
        };
        // The leading bracketed code [400001] is stripped from msg, a later [x] stays, and data
        // arrives as its string o1.
        cb.onSuccessFilter(200, "{\"code\":400001,\"msg\":\"[400001]not paid [x]\",\"data\":\"o1\"}");
        // Unquoted keys and values parse, and a missing data field gives null.
        cb.onSuccessFilter(200, "{code:200,msg:ok}");
        assertEquals(List.of("200 400001 not paid [x] o1", "200 200 ok null"), got);
        cb.onSuccessFilter(500, "<html>");
        // A non-JSON body goes to onFailure, with the body at the end of the exception message.
        assertTrue(((Throwable) got.get(2)).getMessage().endsWith("<html>"));
    }

    @Test
    public void detectCallbackGivesFirstDetection() {
        DetectCallback cb = new DetectCallback() {
            public void onSuccess(DetectData d) {
                got.add(d.getLanguage() + " " + d.isReliable() + " " + d.getConfidence());
            }

            public void onFailure(Throwable t) {
                got.add(t);
            }
        };
        // The first inner list is empty and fr heads the second, and fr is what arrives; de and es
        // are never delivered.
        cb.onSuccessFilter(200, "{data:{detections:[[],[{language:fr,isReliable:true,confidence:0.5},"
                + "{language:de,isReliable:false,confidence:0.1}],[{language:es,isReliable:false,confidence:1}]]}}");
        assertEquals(List.of("fr true 0.5"), got);
        // Having no detections at all is a failure.
        cb.onSuccessFilter(200, "{data:{}}");
        assertTrue(got.get(1) instanceof Throwable);
    }

    @Test
    public void supportLanguageCallbackGivesDataOrFailure() {
        SupportLanguageCallback cb = new SupportLanguageCallback() {
            public void onSuccess(String s) {
                got.add(s);
            }

            public void onFailure(Throwable t) {
                got.add(t);
            }
        };
        cb.onSuccessFilter(200, "{\"data\":[\"en\"]}");
        cb.onSuccessFilter(200, "bad");
        // onSuccess gets the data array as raw JSON text, not parsed.
        assertEquals("[\"en\"]", got.get(0));
        assertTrue(got.get(1) instanceof Throwable);
        // Exactly one call per body: a bad body fails without also succeeding.
        assertEquals(2, got.size());
    }

    @Test
    public void translateResultCallbackParsesTranslations() {
        TranslateResultCallback cb = new TranslateResultCallback() {
            public void onSuccess(TranslateData d) {
                // Reads the first translation's text and detected source language.
                TranslateData.Translation t = d.getData().getTranslations().get(0);
                got.add(t.getTranslatedText() + " " + t.getDetectedSourceLanguage());
            }

            public void onFailure(Throwable t) {
                got.add(t);
            }
        };
        cb.onSuccessFilter(200, "{\"data\":{\"translations\":[{\"translatedText\":\"Hola\",\"detectedSourceLanguage\":\"en\"}]}}");
        assertEquals(List.of("Hola en"), got);
        cb.onSuccessFilter(200, "bad");
        assertTrue(got.get(1) instanceof Throwable);
    }
}
