/*
 * Builds a type-ahead search string from key presses, held in static state, and passes each
 * updated string to a callback.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import kd.cosmic.coding.assistant.util.callback.Callback;

/**
 * 按键搜索
 */
public class PressedSearchKey {

    private static long last;

    private static String key = "";

    public static void onKeyPress(char ch, Callback<String> search){
        long ts = System.currentTimeMillis();
        // Presses within 1000 ms extend the key: presses at 0 ms and 900 ms give "ab", and a press
        // at 2500 ms starts over with its own character.
        if (!key.isEmpty() && (ts - last <= 1000)){
            key += String.valueOf(ch);
        }else {
            key = String.valueOf(ch);
        }

        last = ts;

        search.callback(key);
    }

    public static String getKey(){
        return key;
    }

    public static void reset(){
        key = "";
    }

}
