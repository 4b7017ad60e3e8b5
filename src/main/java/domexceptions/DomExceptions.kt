package domexceptions

import credentials.CreateCredentialFailure
import credentials.GetCredentialFailure
import domerrors.DomErrorCode

/** A DOM error while creating a public-key credential. */
class CreateDomExceptionFactory(val code: DomErrorCode, message: String?) :
    CreateCredentialFailure("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION", message)

/** A DOM error while getting a public-key credential. */
class GetDomExceptionFactory(val code: DomErrorCode, message: String?) :
    GetCredentialFailure("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION", message)
