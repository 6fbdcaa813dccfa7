// Stand-in for AutoApps' third-party library (com.joaomgcd, not served): instead of handing the
// app's commands to the AutoApps app, it keeps what it is given: whether the app asked for
// authorisation, the commands it registered and the commands it sent, for a test to read.
package com.joaomgcd.common.tasker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoAppsThirdParty {
    public static final List<String> AUTHORIZED_PACKAGES = Collections.synchronizedList(new ArrayList<>());
    public static final List<RegisteredCommand> REGISTERED_COMMANDS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> SENT_COMMANDS = Collections.synchronizedList(new ArrayList<>());

    public static class RegisteredCommand {
        public final String name;
        public final String id;
        public final String[] parameters;

        public RegisteredCommand(String name, String id, String[] parameters) {
            this.name = name;
            this.id = id;
            this.parameters = parameters;
        }
    }

    public static void authorize(Context context) {
        AUTHORIZED_PACKAGES.add(context.getPackageName());
    }

    public static void registerCommands(Context context, RegisteredCommand... commands) {
        Collections.addAll(REGISTERED_COMMANDS, commands);
    }

    public static void sendCommand(Context context, String command) {
        SENT_COMMANDS.add(command);
    }
}
