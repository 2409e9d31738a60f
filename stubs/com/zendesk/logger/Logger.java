// Stand-in for the Zendesk SDK's com.zendesk.logger.Logger, which no registry here serves. Only
// the members the app calls. The stand-in support screens write no log, so there is nothing to
// switch on.
package com.zendesk.logger;

public class Logger {

    public static void setLoggable(boolean loggable) {
    }
}
