package velbeto.dribbbleapp.rest.service;

import retrofit2.Callback;

/**
 * Base of the retrofit2 callbacks for Dribbble API calls; subclasses answer onResponse and
 * onFailure.
 */
public abstract class DribbbleBackendCallback<T> implements Callback<T> {
}
