/*
 * Single-method callback that hands one ContactsModel to the implementer.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.ContactsModel;

public interface GetContact {
	public void contact(ContactsModel con);
}
