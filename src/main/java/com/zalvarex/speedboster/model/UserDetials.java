/*
 * Keeps the signed-in user's profile, account, cloud storage, device, location and app preference
 * data in one shared object, saved as JSON through CloudApplication. getInstance loads it once
 * under the key "userdetails" and parses it with Gson, falling back to a blank object. Callers
 * change fields through setters and then call saveObj, which writes the current shared instance
 * back under the same key; until then, changes exist only in memory. Nested settings objects are
 * created on first access, so older or partial JSON that lacks them still yields usable defaults.
 */
package com.zalvarex.speedboster.model;

import com.google.gson.Gson;
import com.zalvarex.speedboster.CloudApplication;

import java.io.Serializable;
import java.util.Date;

public class UserDetials implements Serializable {
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String name;
    private String email;
    private String mobileNumber;
    private String oldMobileNumber;
    private String passKey;
    private String currentPassword;
    private String oldPassword;
    private String registerMobile;
    private String registerNetworkType;

    private int security_question_position;
    private String security_question;
    private String security_question_answer;
    private int pushNotificationStatus = 0;
    private String uri;
    private String language;
    private Security security;
    private AutoBackupSettings backupSettings;
    private CallControllerSettings callController;
    private int networkType = 0;
    private String passcode = null;
    private String sim_serial_number;
    private String profile_id;
    private String serverPhotoUri;
    /**
     * Unlike security, backupSettings, callController and services, this nested object has no
     * lazily created default, so getmUserProfile can return null.
     */
    private UserProfile mUserProfile = null;

    private String cognito_identity_id;
    private String cognito_token_id;
    private String registerd_date;
    private String subscription_date;
    private String subscription;
    private String mobile_network;
    private String validity_period;
    private double cloud_storage_limit;
    private double cloud_storage_used;
    private double cloud_storage_free;
    private String percentage_used;
    private String cloud_used_percentage_value;
    /**
     * A new object starts with source_type "Full" and device_id "0". A stored JSON value replaces
     * these.
     */
    private String source_type = "Full";
    private String device_id = "0";
    private String device_imei;
    private boolean is_logout = true;
    private long last_sync_date;
    private String device_lat;
    private String device_long;
    private String lastLocation;
    /**
     * The last known position is kept as doubles, separate from the string device_lat/device_long
     * pair. Setting one pair never updates the other.
     */
    private double lastLat;
    private double lastLong;
    private boolean isLock = false;
    private double altitude;
    private float speed;
    private long gpsTime;
    private boolean isCapture = false;
    private UpdateServices services;
    private Date contactsLastTime;
    private int user_type;
    private boolean isProfilePhotoUpdate = false;
    /**
     * Starts true, unlike the other boolean flags here, so a new object reports photos as
     * completed until this is set to false.
     */
    private boolean isPhotosCompleted = true;
    private String gcm_token_id;
    private int server_appversion;
    private int isChangesMandatory;
    private boolean isSettingsAgreed = false;
    private int syncedIndex = 0;
    private boolean isTv = false;
    private String musicMarker = null;
    private int slideshowspeed = 8000;
    private String transactionID;
    private boolean isSortingASC = false;
    /**
     * Static, so Gson leaves it out of the JSON. It is the storage key for both loading in
     * getInstance and writing in saveObj, so changing it leaves data saved under the old key
     * unread.
     */
    private static final String TAG = "userdetails";

    /**
     * The shared instance. Because it is static, it is never part of the serialized JSON.
     */
    private static UserDetials mInstance = null;

    /**
     * Private, so instances come only from getInstance, deleteUserInstance or Gson, which can use
     * this no-argument constructor while parsing.
     */
    private UserDetials() {
    }

    /**
     * The first call reads the stored JSON. Later calls return the cached object without reading
     * storage again, so anything written to storage directly is not seen until the cache is
     * replaced.
     */
    public static UserDetials getInstance() {
        if (mInstance == null) {
            String json = CloudApplication.getClassObj(TAG);
            if (json != null) {
                try {
                    mInstance = new Gson().fromJson(json, UserDetials.class);
                } catch (Exception e) {
                    // Any Gson failure, such as malformed JSON or a type mismatch, is discarded
                    // here. The stored data is then ignored until saveObj overwrites it.
                    mInstance = null;
                }
            }
            // Covers three cases: no stored JSON, a failed parse, and the JSON literal null, for
            // which Gson returns null. The method therefore never returns null.
            if (mInstance == null) {
                mInstance = new UserDetials();
            }
        }
        return mInstance;
    }

    /**
     * Replaces the shared object with a blank one in memory only. Storage keeps the old JSON until
     * saveObj runs, and references obtained earlier still point at the old object.
     */
    public void deleteUserInstance() {
        mInstance = new UserDetials();
    }

    /**
     * Saves the current shared instance, which is not necessarily this object. After
     * deleteUserInstance, calling saveObj on an old reference writes the new blank instance.
     */
    public void saveObj() {
        UserDetials details = UserDetials.getInstance();
        CloudApplication.saveUserDetailsObj(TAG, details);
    }

    public UserProfile getmUserProfile() {
        return mUserProfile;
    }

    public void setmUserProfile(UserProfile mUserProfile) {
        this.mUserProfile = mUserProfile;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getDevice_lat() {
        return device_lat;
    }

    public void setDevice_lat(String device_lat) {
        this.device_lat = device_lat;
    }

    public String getDevice_long() {
        return device_long;
    }

    public void setDevice_long(String device_long) {
        this.device_long = device_long;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public int getSecurity_question_position() {
        return security_question_position;
    }

    public void setSecurity_question_position(int security_question_position) {
        this.security_question_position = security_question_position;
    }

    public String getSecurity_question() {
        return security_question;
    }

    public void setSecurity_question(String security_question) {
        this.security_question = security_question;
    }

    public String getSecurity_question_answer() {
        return security_question_answer;
    }

    public void setSecurity_question_answer(String security_question_answer) {
        this.security_question_answer = security_question_answer;
    }

    /**
     * Separate from Security's capture flag. The two are stored and changed independently.
     */
    public boolean isCapture() {
        return isCapture;
    }

    public void setCapture(boolean isCapture) {
        this.isCapture = isCapture;
    }

    /**
     * Builds the name only while it is null, then caches it in the field, so later first or last
     * name changes have no effect. For example, first "A" and last "B" give "A B", only last "B"
     * gives "B", and both null returns null.
     */
    public String getName() {
        try {
            if (name == null) {
                if (firstName != null)
                    name = firstName;
                if (lastName != null) {
                    if (name != null) {
                        name += " " + lastName;
                    } else {
                        name = lastName;
                    }
                }
            }
        } catch (Exception e) {
        }

        return name;
    }

    /**
     * Overrides the built value. Passing null makes the next getName rebuild it from the first and
     * last names.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * A null, empty or whitespace-only value is replaced by "en" and stored in the field, so the
     * default is also written on the next saveObj.
     */
    public String getLanguage() {
        if (language == null || language.trim().length() == 0)
            //English
            language = "en";

        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getPushNotificationStatus() {
        return pushNotificationStatus;
    }

    public void setPushNotificationStatus(int pushNotificationStatus) {
        this.pushNotificationStatus = pushNotificationStatus;
    }

    /**
     * Creates a default Security on first access and keeps it in this object. Callers can
     * therefore set flags without a null check, and the change is persisted by saveObj.
     */
    public Security getSecurity() {
        if (security == null)
            security = new Security();
        return security;
    }

    /**
     * Same lazy default as getSecurity, for the auto-backup settings.
     */
    public AutoBackupSettings getBackupSettings() {
        if (backupSettings == null) {
            backupSettings = new AutoBackupSettings();
        }
        return backupSettings;
    }

    /**
     * Accepts null. getBackupSettings then creates a fresh default on its next call.
     */
    public void setBackupSettings(AutoBackupSettings backupSettings) {
        this.backupSettings = backupSettings;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getSim_serial_number() {
        return sim_serial_number;
    }

    public void setSim_serial_number(String sim_serial_number) {
        this.sim_serial_number = sim_serial_number;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * Also creates its default lazily. A null set through setCallController is replaced on the
     * next call to this getter.
     */
    public CallControllerSettings getCallController() {
        if (callController == null)
            callController = new CallControllerSettings();
        return callController;
    }

    public void setCallController(CallControllerSettings callController) {
        this.callController = callController;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getServerPhotoUri() {
        return serverPhotoUri;
    }

    public void setServerPhotoUri(String serverPhotoUri) {
        this.serverPhotoUri = serverPhotoUri;
    }

    public String getCognito_identity_id() {
        return cognito_identity_id;
    }

    public void setCognito_identity_id(String cognito_identity_id) {
        this.cognito_identity_id = cognito_identity_id;
    }

    public String getRegisterd_date() {
        return registerd_date;
    }

    public void setRegisterd_date(String registerd_date) {
        this.registerd_date = registerd_date;
    }

    public String getSubscription_date() {
        return subscription_date;
    }

    public void setSubscription_date(String subscription_date) {
        this.subscription_date = subscription_date;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getCognito_token_id() {
        return cognito_token_id;
    }

    public void setCognito_token_id(String cognito_token_id) {
        this.cognito_token_id = cognito_token_id;
    }

    public String getMobile_network() {
        return mobile_network;
    }

    public void setMobile_network(String mobile_network) {
        this.mobile_network = mobile_network;
    }

    /**
     * Lazy default for the update flags, so stored JSON without a services entry still yields an
     * object whose eight flags are all false.
     */
    public UpdateServices getServices() {
        if (services == null)
            services = new UpdateServices();
        return services;
    }

    /**
     * Replacing the object drops every flag set on the old one. A null is replaced with an
     * all-false instance on the next getServices.
     */
    public void setServices(UpdateServices services) {
        this.services = services;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(String validity_period) {
        this.validity_period = validity_period;
    }

    public double getCloud_storage_limit() {
        return cloud_storage_limit;
    }

    public void setCloud_storage_limit(double cloud_storage_limit) {
        this.cloud_storage_limit = cloud_storage_limit;
    }

    public double getCloud_storage_used() {
        return cloud_storage_used;
    }

    public void setCloud_storage_used(double cloud_storage_used) {
        this.cloud_storage_used = cloud_storage_used;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * True on a new object, so a blank or reset user reads as logged out until this is set to
     * false.
     */
    public boolean isIs_logout() {
        return is_logout;
    }

    public void setIs_logout(boolean is_logout) {
        this.is_logout = is_logout;
    }

    public long getLast_sync_date() {
        return last_sync_date;
    }

    public void setLast_sync_date(long last_sync_date) {
        this.last_sync_date = last_sync_date;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public double getLastLat() {
        return lastLat;
    }

    public void setLastLat(double lastLat) {
        this.lastLat = lastLat;
    }

    public double getLastLong() {
        return lastLong;
    }

    public void setLastLong(double lastLong) {
        this.lastLong = lastLong;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public double getCloud_storage_free() {
        return cloud_storage_free;
    }

    public void setCloud_storage_free(double cloud_storage_free) {
        this.cloud_storage_free = cloud_storage_free;
    }

    public String getPercentage_used() {
        return percentage_used;
    }

    public void setPercentage_used(String percentage_used) {
        this.percentage_used = percentage_used;
    }

    public String getCloud_used_percentage_value() {
        return cloud_used_percentage_value;
    }

    public void setCloud_used_percentage_value(String cloud_used_percentage_value) {
        this.cloud_used_percentage_value = cloud_used_percentage_value;
    }

    public Date getContactsLastTime() {
        return contactsLastTime;
    }

    public void setContactsLastTime(Date contactsLastTime) {
        this.contactsLastTime = contactsLastTime;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    /**
     * Declared here among the accessors, but Gson serializes it like every other instance field.
     */
    private String profile_img_path;

    public String getProfile_img_path() {
        return profile_img_path;
    }

    public void setProfile_img_path(String profile_img_path) {
        this.profile_img_path = profile_img_path;
    }

    public boolean isProfilePhotoUpdate() {
        return isProfilePhotoUpdate;
    }

    public void setProfilePhotoUpdate(boolean isProfilePhotoUpdate) {
        this.isProfilePhotoUpdate = isProfilePhotoUpdate;
    }

    public boolean isPhotosCompleted() {
        return isPhotosCompleted;
    }

    public void setPhotosCompleted(boolean isPhotosCompleted) {
        this.isPhotosCompleted = isPhotosCompleted;
    }

    public String getGcm_token_id() {
        return gcm_token_id;
    }

    public void setGcm_token_id(String gcm_token_id) {
        this.gcm_token_id = gcm_token_id;
    }

    public String getOldMobileNumber() {
        return oldMobileNumber;
    }

    public void setOldMobileNumber(String oldMobileNumber) {
        this.oldMobileNumber = oldMobileNumber;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getPassKey() {
        return passKey;
    }

    public void setPassKey(String passKey) {
        this.passKey = passKey;
    }

    public String getRegisterMobile() {
        return registerMobile;
    }

    public void setRegisterMobile(String registerMobile) {
        this.registerMobile = registerMobile;
    }

    public String getRegisterNetworkType() {
        return registerNetworkType;
    }

    public void setRegisterNetworkType(String registerNetworkType) {
        this.registerNetworkType = registerNetworkType;
    }

    public int getServer_appversion() {
        return server_appversion;
    }

    public void setServer_appversion(int server_appversion) {
        this.server_appversion = server_appversion;
    }

    public int getIsChangesMandatory() {
        return isChangesMandatory;
    }

    public void setIsChangesMandatory(int isChangesMandatory) {
        this.isChangesMandatory = isChangesMandatory;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public boolean isSettingsAgreed() {
        return isSettingsAgreed;
    }

    public void setSettingsAgreed(boolean isSettingsAgreed) {
        this.isSettingsAgreed = isSettingsAgreed;
    }

    public int getSyncedIndex() {
        return syncedIndex;
    }

    public void setSyncedIndex(int syncedIndex) {
        this.syncedIndex = syncedIndex;
    }

    public boolean isTv() {
        return isTv;
    }

    public void setIsTv(boolean isTv) {
        this.isTv = isTv;
    }

    public String getMusicMarker() {
        return musicMarker;
    }

    public void setMusicMarker(String musicMarker) {
        this.musicMarker = musicMarker;
    }

    public int getSlideshowspeed() {
        return slideshowspeed;
    }

    public void setSlideshowspeed(int slideshowspeed) {
        this.slideshowspeed = slideshowspeed;
    }

    public boolean isSortingASC() {
        return isSortingASC;
    }

    public void setIsSortingASC(boolean isSortingASC) {
        this.isSortingASC = isSortingASC;
    }
}
