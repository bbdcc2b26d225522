package com.zalvarex.speedboster.model;

import java.io.Serializable;

/**
 * The user's profile, held by UserDetials.
 */
public class UserProfile implements Serializable {
}
