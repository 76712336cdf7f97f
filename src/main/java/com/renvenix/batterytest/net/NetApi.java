/*
 * Server endpoint URLs kept as static strings; each endpoint is baseUrl plus a path, joined once
 * when the class initialises, so later changes to baseUrl do not reach them.
 */
package com.renvenix.batterytest.net;

public class NetApi {


    public static String baseUrl = "http://service.example/";
    public static String baseUrlmock = "http://service-test.example/";//mock模拟

    public static String uploadrecord = baseUrl+"Home/Report/uploadBatteryData";

    public static String getrecord = baseUrl+"Home/Report/getBatteryReportDetail";

    public static String email_send = baseUrl+"Home/Index/shareByEmail";
}
