package com.pelmebex.weather;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;

import stubs.OpenWeatherMap;

/**
 * Around each test: the weather service's stand-in of stubs/ on a free port as the JVM's HTTP proxy,
 * and GigaUtil's and AppWidget's statics as at start, since they live on between tests.
 */
public class StandIn extends ExternalResource {
    HttpServer server;

    @Override
    protected void before() throws Exception {
        GigaUtil.response = "Loading...";
        AppWidget.awm = null;
        AppWidget.cont = null;
        AppWidget.awid = 0;
        AppWidget.views = null;
        server = OpenWeatherMap.start(0, Path.of("stubs/observations.csv"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
