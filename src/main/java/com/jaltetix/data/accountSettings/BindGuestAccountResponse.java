package com.jaltetix.data.accountSettings;

/**
 * Answer to POST user/guest/bind/{guestID}: the JSON string "OK" when the guest account was bound
 * to the logged-in account. Any other string reads as null (not bound).
 */
public enum BindGuestAccountResponse {
    OK
}
