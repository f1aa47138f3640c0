package com.jaltetix.manager;

import android.os.Build;
import android.text.TextUtils;

import com.jaltetix.data.accountSettings.BindGuestAccountResponse;
import com.jaltetix.data.accountSettings.CreateGuestAccountResponse;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.exceptopn.GuestRegistrationException;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.LogUtils;

import java.util.Optional;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import twitter4j.util.function.Consumer;

/**
 * Holds one lazily created instance that creates guest accounts remotely, stores them in
 * SharedPreferences and later binds them.
 */
public class GuestManager {

    private static GuestManager guestManager;

    private GuestManager() {
    }

    public static GuestManager getInstance() {
        if (guestManager == null) {
            guestManager = new GuestManager();
        }
        return guestManager;
    }

    /**
     * Bind a guest account to a normal account.
     * <p>
     * In fact we only "mark" a guest account as being bound by deleting
     * data from SharedPreferences.
     * <p>
     * When binding, after everything is done, callback.run() is called to invoke
     * a separate piece of code that needs to follow after the bind is done.
     * <p>
     * Returns true if stored guest user data exists, false otherwise.
     *
     * @param callback A runnable to call after binding the account is completed.
     */
    public boolean bindGuestAccount(Runnable callback) {

        // The return value only reports whether guest data was stored. The bind request is
        // asynchronous, so its outcome is never reflected here.
        boolean isExistsGuestUserData = SharedPreferenceUtils.isExistsGuestUserData();

        if (isExistsGuestUserData) {
            String guestID = SharedPreferenceUtils.getGuestUserAccountID();

            // With stored data but an empty ID, no request is sent, yet the method still returns
            // true.
            if (!TextUtils.isEmpty(guestID)) {
                JCSIPApi.getJcsipEndpoints()
                        .bindGuest(guestID)
                        .enqueue(new Callback<BindGuestAccountResponse>() {
                            @Override
                            public void onResponse(Call<BindGuestAccountResponse> call,
                                                   Response<BindGuestAccountResponse> response) {

                                if (response != null && response.isSuccessful()) {
                                    // Only an OK body counts as bound. Any other status keeps the
                                    // guest data, so a later call sends the bind request again.
                                    if (BindGuestAccountResponse.OK.equals(response.body())) {
                                        LogUtils.i("BIND: Successfully bind guest account.");
                                        // Cleared before the callback runs, so the callback
                                        // already sees no guest data.
                                        SharedPreferenceUtils.clearGuestUserData();

                                        // (callback may be null if the caller did
                                        // not intend to process something after binding is completed)
                                        if (callback != null) {
                                            callback.run();
                                        }
                                    } else {
                                        LogUtils.e("BIND: Error binding account: "
                                                + "Status " + response.body());
                                    }
                                } else {
                                    // A null response leaves only the fixed text, with no code or
                                    // message appended.
                                    LogUtils.e("BIND: Something went wrong when trying "
                                            + "to bind guest user "
                                            + (response != null
                                            ? response.code() + " " + response.message() : ""));
                                }
                            }

                            @Override
                            public void onFailure(Call<BindGuestAccountResponse> call,
                                                  Throwable t) {
                                // On a transport failure the callback is not run and the guest
                                // data stays stored.
                                LogUtils.e("BIND: Something went wrong when trying "
                                        + "to bind guest user: " + t.getMessage());
                            }
                        });
            }
        }

        return isExistsGuestUserData;
    }

    /**
     * Perform a request to the JCSIP servers for the creation of a new guest account. The "caller"
     * should pass a consumer that will run after the guest account has been registered remotely and
     * store it locally, and also receive a boolean as value signaling that the operation was successful or not.
     *
     * @param callback a consumer to perform cleanup or any other operation over the remote guest account
     */
    public void createGuestAccount(Consumer<Boolean> callback) {
        // The callback receives false on a transport failure.
        Call<CreateGuestAccountResponse> call = JCSIPApi.getJcsipEndpoints().registerGuest();
        call.enqueue(new Callback<CreateGuestAccountResponse>() {
            @Override
            public void onResponse(Call<CreateGuestAccountResponse> call, Response<CreateGuestAccountResponse> response) {
                // An unsuccessful response or one without an account ID stores nothing and yields
                // false.
                boolean isRegistered = registerGuestLocally(response);
                if (callback != null) {
                    callback.accept(isRegistered);
                }
            }

            @Override
            public void onFailure(Call<CreateGuestAccountResponse> call, Throwable t) {
                LogUtils.e("#9864532 Error creating guest account: " + t.getMessage());
                if (callback != null) {
                    callback.accept(false);
                }
            }
        });
    }

    /**
     * Store a valid guest user locally. This method will not try to register with JCSIP nor
     * will it bind a guest user to a normal one. This method is just to register locally a
     * valid guest account that has been created remotely.
     * <p>
     * Returns 'true' if the response from JCSIP was successful and contained a guest account ID
     * and 'false' otherwise (any error occurred).
     */
    public boolean registerGuestLocally(Response<CreateGuestAccountResponse> response) {
        // Extraction failure is turned into false. Nothing is written to SharedPreferences in that
        // case.
        try {
            storeGuestData(extractGuestAccountId(response));
            return true;
        } catch (GuestRegistrationException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extract the guest account ID from the response sent from JCSIP. If the response is
     * not a success, this will throw an exception.
     *
     * @param response the response sent from JCSIP when asking for a new guest account
     * @return the guest account ID
     * @throws GuestRegistrationException if registration failed using JCSIP
     */
    public String extractGuestAccountId(Response<CreateGuestAccountResponse> response)
            throws GuestRegistrationException {

        // Optional exists only from API 24. Older versions walk the same chain with explicit null
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Optional<String> accountIdOptional = Optional.ofNullable(response)
                    .filter(Response::isSuccessful)
                    .map(Response::body)
                    .map(CreateGuestAccountResponse::getData)
                    .map(CreateGuestAccountResponse.Data::getAccountID);

            if (accountIdOptional.isPresent()) {
                return accountIdOptional.get();
            }
        } else {
            if (response != null && response.isSuccessful()) {
                CreateGuestAccountResponse guestAccountResponse = response.body();
                if (guestAccountResponse != null && guestAccountResponse.getData() != null
                        && guestAccountResponse.getData().getAccountID() != null) {
                    return guestAccountResponse.getData().getAccountID();
                }
            }
        }

        // Reached for a null or unsuccessful response, a missing body, or missing data.
        throw new GuestRegistrationException("Guest registration failed!");
    }

    /**
     * Stores the guest user account data locally in SharedPreferences.
     */
    private void storeGuestData(String accountId) {
        // Both values are written so the stored guest account and the guest-exists flag are set
        // together.
        SharedPreferenceUtils.putGuestUserData(accountId, true);
        SharedPreferenceUtils.putExistsGuestUser(true);
    }
}
