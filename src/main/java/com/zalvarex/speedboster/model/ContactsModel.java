package com.zalvarex.speedboster.model;

/**
 * A contact, named as a type by GetContact and ShowContactOptions.
 */
public class ContactsModel {
}
