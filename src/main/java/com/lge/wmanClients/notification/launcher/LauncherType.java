/*
 * Launcher class names keyed by package name, with dots written as underscores; generalApp is the
 * fallback.
 */
package com.lge.wmanClients.notification.launcher;

public enum LauncherType {
    generalApp(GeneralApp.class.getName()),
    com_kakao_talk(KakaoTalk.class.getName());
    
    private String mClassName;
    LauncherType(String className) {
        this.mClassName = className;
    }
    
    String getClazz() {
        return mClassName;
    }
}
