package app.alarm;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a button's action to a view click. The action's return value is discarded.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Function0<kotlin.Unit> action;

    public ButtonClickListener(Function0<kotlin.Unit> buttonAction) {
        this.action = buttonAction;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
