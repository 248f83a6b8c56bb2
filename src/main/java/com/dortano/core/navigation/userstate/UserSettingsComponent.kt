/*
 * Backs a user settings form. It loads an existing user when an id is given, lets the UI edit the
 * state, and saves it either by updating that user or by creating a new one through the
 * repository. Initialization fills the form state and picture from the loaded user, while
 * setState, setRole and setFile apply edits from the UI. save reports each outcome as a snackbar
 * message, which the UI removes through removeSnackbar, and then uploads any pending picture once
 * the user has an id. canSave admits one save at a time.
 */
package com.dortano.core.navigation.userstate

import com.dortano.core.data.UserRepository
import com.dortano.core.files.pictures.UserPictureRepository
import com.dortano.core.generated.resources.Res
import com.dortano.core.generated.resources.userUpdated
import com.dortano.core.model.ApiResult
import com.dortano.core.model.FileKey
import com.dortano.core.model.Picture
import com.dortano.core.model.User
import com.dortano.core.model.UserRole
import com.dortano.core.navigation.shared.BaseViewModel
import com.dortano.core.navigation.shared.SnackbarFactory
import com.dortano.core.navigation.shared.SnackbarMessage
import com.dortano.core.navigation.shared.SnackbarMessageDuration
import com.dortano.core.navigation.shared.SnackbarText
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UserSettingsComponent constructor(
    private val userRepository: UserRepository,
    private val pictureRepository: UserPictureRepository,
    private val userId: UUID,
    private val businessClientId: UUID,
    initialUserId: UUID?
): BaseViewModel() {

    /**
     * Loaded user. It stays null when initialUserId is null and is only read during
     * initialization.
     */
    private val user: MutableStateFlow<User?> = MutableStateFlow(null)

    private val _state = MutableStateFlow(UserState())
    val state = _state.asStateFlow()

    private val pictureFlow = MutableStateFlow<Picture?>(null)
    val picture = pictureFlow.asStateFlow()

    private val mutableMessages = MutableStateFlow<List<SnackbarMessage>>(emptyList())
    val messages = mutableMessages.asStateFlow()

    private val mutableCanSave = MutableStateFlow(true)
    val canSave: StateFlow<Boolean> = mutableCanSave

    /**
     * Picture chosen through setFile that has not been uploaded yet. save uploads it and clears
     * it.
     */
    private var pendingPicture: FileKey? = null

    /**
     * Until this coroutine finishes, state holds a default UserState(), and any setState made
     * before then is overwritten.
     */
    init {
        scope.launch {
            user.value =  initialUserId?.let { userRepository.findUser(it) }
            // Without a loaded user, every text field becomes "" and roles becomes empty. id still
            // takes initialUserId, even when the lookup gave nothing.
            _state.value = user.value.let {
                UserState(
                    id = initialUserId,
                    email = it?.email ?: "",
                    name = it?.name ?: "",
                    weighmasterLicense = it?.weighmasterLicense ?: "",
                    roles = it?.roles ?: emptySet()
                )
            }

            pictureFlow.value = user.value?.picture
        }
    }

    fun save() {
        // Atomically flips true to false, so a second call during a running save does nothing. The
        // flag is reset at the end of the coroutine.
        if(mutableCanSave.compareAndSet(true, false)) {
            scope.launch {

                // A non-null id means the user already exists and is updated. A null id falls
                // through to creating a user.
                state.value.id?.let {
                    // A blank license such as "  " is sent as null; a non-blank one is passed
                    // unchanged.
                    userRepository.updateUser(
                        id = it,
                        name = state.value.name,
                        email = state.value.email,
                        license = state.value.weighmasterLicense?.takeIf { f -> f.isNotBlank() },
                        businessClientId = businessClientId,
                        roles = state.value.roles
                    )
                    mutableMessages.update { messages ->
                        messages + SnackbarFactory.create(
                            Res.string.userUpdated,
                            duration = SnackbarMessageDuration.Short
                        )
                    }
                } ?: run {
                    // Creation passes this component's userId as companyId and sends the password,
                    // which the update path omits.
                    val result = userRepository.createUser(
                        companyId = userId,
                        email = state.value.email,
                        password = state.value.password,
                        name = state.value.name,
                        license = state.value.weighmasterLicense?.takeIf { f -> f.isNotBlank() },
                        roles = state.value.roles
                    )

                    when(result) {
                        is ApiResult.Success -> {
                            val id = result.data
                            // Storing the new id makes a later save update instead of creating
                            // again, and it lets the pending picture be saved below.
                            _state.update { it.copy(id = id?.value) }
                            mutableMessages.update {
                                it + SnackbarFactory.create("User created", duration = SnackbarMessageDuration.Short)
                            }
                        }
                        is ApiResult.Failure -> mutableMessages.update {
                                // Built directly rather than through SnackbarFactory so that the
                                // server's error text stays visible indefinitely.
                                it + SnackbarMessage(
                                    SnackbarText.Error(result.error),
                                    null,
                                    SnackbarMessageDuration.Indefinite,
                                    true
                                )
                        }
                        is ApiResult.NetworkError -> mutableMessages.update {
                            it + SnackbarFactory.create("Error connecting to server")
                        }
                    }
                }

                // The picture is uploaded only when an id exists, but pendingPicture is cleared
                // either way. After a failed create, the chosen picture is dropped.
                pendingPicture?.let {
                    if(state.value.id != null) pictureRepository.savePicture(userId, state.value.id!!, it)
                    pendingPicture = null
                }

                // Re-enables save only after the whole sequence, including the picture upload, has
                // finished.
                mutableCanSave.value = true
            }
        }
    }

    fun setState(f: UserState) {
        _state.value = f
    }

    fun setFile(fileName: FileKey) {
        pendingPicture = fileName
        // Preview picture for the UI. Without an id yet, a random UUID fills the id slot and the
        // other text fields are empty.
        pictureFlow.value = Picture(fileName, state.value.id ?: UUID.randomUUID(), "", "", "")
    }

    /**
     * Removes the message by equality, once the UI has shown it.
     */
    fun removeSnackbar(i: SnackbarMessage) {
        mutableMessages.update { it - i }
    }

    /**
     * roles is a set, so adding a role already present or removing one that is absent leaves it
     * unchanged.
     */
    fun setRole(role: UserRole, include: Boolean) {
        _state.update {
            it.copy(roles = if(include) it.roles + role else it.roles - role)
        }
    }
}
