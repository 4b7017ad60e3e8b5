package credentials

/** A failure of a create-credential request, with its type. */
abstract class CreateCredentialFailure(val type: String, message: String?) : Exception(message)

/** A failure of a get-credential request, with its type. */
abstract class GetCredentialFailure(val type: String, message: String?) : Exception(message)

/** A create failure of a type that has no mapping. */
class CreateCredentialUnknownException(type: String, message: String?) : CreateCredentialFailure(type, message)

/** A get failure of a type that has no mapping. */
class GetCredentialUnknownException(type: String, message: String?) : GetCredentialFailure(type, message)
