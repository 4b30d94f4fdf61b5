/*
 * Switch-row listener bound to the SwitchUtils.UPDATE_SHOCK key.
 */
package com.pelverix.body;

final class UpdateShockClickListener extends SwitchClickListener {
    UpdateShockClickListener(IAboutView view) {
        super(view, SwitchUtils.UPDATE_SHOCK);
    }
}
