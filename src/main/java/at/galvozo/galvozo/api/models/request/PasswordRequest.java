/*
 * Request model that declares no fields or methods, so instances carry no data.
 */
package at.galvozo.galvozo.api.models.request;

public class PasswordRequest {
}
