/*
 * Holds one popup menu entry: an action code, a title, an optional icon, a list position and extra
 * JSON params. Entries sort by ascending action code.
 */
package cn.uc.paysdk.core.ui.app;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * 一个菜单按钮<br/>
 */
public class MenuItem implements Comparable {

    
    public int action;

    
    public String title;

    
    public Drawable icon = null;

    public int position = -1;

    /**
     * 额外参数
     */
    public JSONObject params;

    @Override
    public int compareTo(Object another) {
        return compareByAction((MenuItem) another);
    }

    /**
     * 按动作排序
     */
    public int compareByAction(MenuItem another) {
        // The sign of the difference gives the order. For example, actions 2 and 0 give 2, so the
        // entry with action 0 sorts first.
        return action - another.action;
    }

}
