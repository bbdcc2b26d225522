/*
 * Callback that receives a list of ContactsModel entries through showContactOptions.
 */
package com.zalvarex.speedboster.interfaces;

import com.zalvarex.speedboster.model.ContactsModel;

import java.util.ArrayList;

public interface ShowContactOptions {
	
	public void showContactOptions(ArrayList<ContactsModel> contacts);

}
