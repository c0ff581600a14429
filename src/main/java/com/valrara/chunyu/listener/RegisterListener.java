package com.valrara.chunyu.listener;

import java.util.Map;

/** Told by a register page when its step is done, with the params that step sent. */
public interface RegisterListener {
    void goToNextStep(int step, Map<String, String> params);
}
