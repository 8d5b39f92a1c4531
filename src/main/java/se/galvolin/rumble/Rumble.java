package se.galvolin.rumble;

/**
 * App-wide values: the store the app was built for, the paid edition's store page and whether a
 * phone call came in during a round.
 */
public class Rumble {

    public enum AppMarket {
        GOOGLE_PLAY
    }

    public static AppMarket market = AppMarket.GOOGLE_PLAY;

    private static boolean incomingCall = false;

    public static String getPremiumURL() {
        return "market://details?id=se.galvolin.rumble";
    }

    public static boolean isIncomingCall() {
        return incomingCall;
    }

    public static void setIncomingCall(boolean incoming) {
        incomingCall = incoming;
    }
}
