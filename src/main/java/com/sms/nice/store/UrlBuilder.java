/*
 * Builds a GET URL by appending each Bundle entry as key=value, with values percent-encoded as
 * UTF-8 so spaces become %20, asterisks %2A and tildes stay literal. HttpFetcher passes its URL
 * and parameters through build before opening the connection.
 */
package com.sms.nice.store;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;

/**
 * URL格式化构造器。 <br>
 * 该类用于把URL、参数处理成标准的GET请求 <br>
 * 还可以处理中文请求参数
 * 
 */
public class UrlBuilder {

    /** 开始标识 */
    private static final String START = "?";

    /** 结束标识 */
    private static final String END = "&";

    /** 连等号 */
    private static final String EQ = "=";

    /**
     * 构造HTTP GET URL。
     * 
     * @param url URL 地址
     * @param param 参数
     * @return URL
     * @throws MalformedURLException 不可用的URL
     * 
     */
    public static URL build(String url, Bundle param) throws MalformedURLException {

        StringBuffer bufferUrl = new StringBuffer();
        bufferUrl.append(url);

        Collection keysCollection = param.keySet();
        Iterator keysItor = keysCollection.iterator();

        // The "?" is added only when there is at least one key, so an empty Bundle returns url
        // unchanged.
        if (keysItor.hasNext()) {
            bufferUrl.append(START);
        }

        while (keysItor.hasNext()) {
            String key = (String) keysItor.next();

            bufferUrl.append(key);
            bufferUrl.append(EQ);

            // A null value leaves the key with a bare "=", for example "q=".
            String value = param.getString(key);
            // 请求参数如果有null就替换为空字符串，防止Exception
            if (value != null) {
                value = encodeValue(value);
                bufferUrl.append(value);
            }

            if (keysItor.hasNext()) {
                bufferUrl.append(END);
            }
        }

        String urlT = bufferUrl.toString();
        return new URL(urlT);
    }

    /**
     * <p>
     *  用UTF-8对参数值进行URL编码，并把"*"编码为"%2A"、"+"换成"%20"、"%7E"还原为"~"。
     *  </p>
     *  
     * @param value the String to be translated.
     * @return the translated String.
     */
    public static String encodeValue(String value) {
        // Post-processes URLEncoder's form encoding: "a b*~" encodes to "a+b*%7E" and is rewritten
        // here to "a%20b%2A~".
        String encoded = null;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        StringBuffer buf = new StringBuffer(encoded.length());
        for (int i = 0; i < encoded.length(); i++) {
            char focus = encoded.charAt(i);
            if (focus == '*') {
                buf.append("%2A");
            } else if (focus == '+') {
                buf.append("%20");
            } else if (focus == '%' && (i + 1) < encoded.length()
                    && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                // A %7E sequence collapses to "~", and the index skips its two hex digits.
                buf.append('~');
                i += 2;
            } else {
                buf.append(focus);
            }
        }

        return buf.toString();
    }

}
