/*
 * Fetches the URL with HttpURLConnection, parses the body as XML and fills a new instance of
 * resultClass by reflection. Any failure, whether in the network, the parsing or the filling,
 * yields null rather than an exception.
 */
package com.raltetix.news.binzhourb.net;

import android.content.Context;

import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

// 读取服务器上的静态 XML 文件，按同名元素填充结果类的字段
public class StaticAccessor {

    public StaticAccessor(Context context) {
    }

    public <T> T execute(String url, Object param, Class<T> resultClass) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                // resultClass needs an accessible no-argument constructor; otherwise newInstance
                // throws and the call returns null.
                T result = resultClass.newInstance();
                for (Field field : resultClass.getDeclaredFields()) {
                    // The search covers the whole tree, so a field named FileServiceUrl takes the
                    // text of the first FileServiceUrl element at any depth.
                    NodeList nodes = document.getElementsByTagName(field.getName());
                    if (nodes.getLength() > 0) {
                        field.setAccessible(true);
                        // The text is set as a String, so a matching field of another type throws
                        // and the whole call returns null.
                        field.set(result, nodes.item(0).getTextContent());
                    }
                }
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
