/*
 * Maps a package name to a new Launcher. Dots become underscores (a.b.c becomes a_b_c) to match a
 * LauncherType constant, and a name with no matching constant makes valueOf throw, which falls
 * back to generalApp.
 */
package com.lge.wmanClients.notification.launcher;

public enum LauncherFactory {
    
    INSTANCE;
    
    public Launcher getLauncher(String packageName) throws Exception {
        String p = packageName.replace(".", "_");
        Launcher launcher = null;
        try {
            LauncherType lt = LauncherType.valueOf(p);
            launcher = (Launcher) Class.forName(lt.getClazz()).newInstance();
        } catch(IllegalArgumentException e) {
            launcher = (Launcher) Class.forName(LauncherType.generalApp.getClazz()).newInstance();
        }
        
        return launcher;
    }
}
