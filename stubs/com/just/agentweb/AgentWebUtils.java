// Stand-in for AgentWeb (com.just.agentweb.AgentWebUtils): the one helper the app calls, dp to pixels from
// the context's display density.
package com.just.agentweb;

import android.content.Context;

public class AgentWebUtils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
