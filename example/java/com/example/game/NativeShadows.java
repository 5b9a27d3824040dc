package com.example.game;

import com.solrolix.CustomerService;
import com.solrolix.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's native code in the example: Robolectric shadows of the two native callbacks, which
 * print and record what the SDK hands to the game.
 */
public class NativeShadows {
    public static final List<String> received = new ArrayList<>();

    @Implements(Utils.class)
    public static class ShadowUtils {
        @Implementation
        protected static void onSocialCallback(String result) {
            System.out.println("native onSocialCallback: " + result);
            received.add("onSocialCallback:" + result);
        }
    }

    @Implements(CustomerService.class)
    public static class ShadowCustomerService {
        @Implementation
        protected static void onCustomerServiceCallback(String result) {
            System.out.println("native onCustomerServiceCallback: " + result);
            received.add("onCustomerServiceCallback:" + result);
        }
    }
}
