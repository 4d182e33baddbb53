package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.components.JBTextField;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.callback.Callback;

import org.jetbrains.annotations.Nullable;

public class PathHistory {

    public static void setup(final JBTextField txtPath, Callback<Object> cb){
        ensureLoadHistory();

        txtPath.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click opens the history popup. Nothing appears while the history is
                // empty.
                if (e.getClickCount() == 1) {
                    List<String> historyPathList = getHistory();
                    if (!historyPathList.isEmpty()){
                        JBPopupFactory.getInstance()
                                .createListPopup(new BaseListPopupStep("", historyPathList){
                                    @Nullable
                                    @Override
                                    public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                                        txtPath.setText((String)selectedValue);

                                        // The callback runs after the field text is replaced, so
                                        // it sees the chosen path.
                                        cb.callback(null);

                                        return FINAL_CHOICE;
                                    }
                                }
                                ).showUnderneathOf(txtPath);
                    }
                }
            }
        });
    }


    /**
     * The key is the path, and the TreeMap lists it alphabetically in the popup. The value is a
     * score used only for eviction; the lowest is dropped first.
     */
    private static Map<String, Long> updownPathHistory = new TreeMap<>();

    private static final int historySize = 20;

    private static boolean loaded = false;

    private static List<String> getHistory(){
        return new ArrayList<>(updownPathHistory.keySet());
    }

    public static void addHistory(String path){

        // A first add scores the current time. A repeat add raises the old score by one day, not
        // to now. For example, T becomes T+86400000, so often-used paths outlive newer ones.
        Long value = updownPathHistory.get(path);
        if (value == null){
            value = System.currentTimeMillis();
        }else {
            value += 24*60*60*1000l;
        }

        updownPathHistory.put(path, value);

        // Evicts the lowest score until at most 20 remain. min == 0 marks "nothing picked yet".
        while (updownPathHistory.size() > historySize){
            long min = 0;
            String minKey = null;
            for (String key: updownPathHistory.keySet()){
                if (min == 0){
                    min = updownPathHistory.get(key);
                    minKey = key;
                }else {
                    long score = updownPathHistory.get(key);
                    if (min > score){
                        min = score;
                        minKey = key;
                    }
                }
            }

            updownPathHistory.remove(minKey);
        }

        //save config
        store();
    }


    public static void removeHistory(String path){
        updownPathHistory.remove(path);

        store();
    }

    private static void store(){
        String s = JSON.toJSONString(updownPathHistory);
        StoreUtil.setConfig(ServerManagerStore.updown_path_history, s);
    }

    /**
     * Loads once per run. loaded is set before parsing, so bad stored JSON is not retried and the
     * history stays as it was.
     */
    private static void ensureLoadHistory(){
        if (!loaded){
            loaded = true;

            try{
                String s = StoreUtil.getConfig(ServerManagerStore.updown_path_history);
                if (s != null && s.length() > 0){
                    updownPathHistory = JSON.parseObject(s, TreeMap.class);
                }
            }catch (Exception e){
                //do nothing
            }
        }
    }
}
