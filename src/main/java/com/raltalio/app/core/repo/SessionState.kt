package com.raltalio.app.core.repo

import com.raltalio.app.core.model.Session

/**
 * The visible sign-in state: loading the saved session, a live session, or signed out.
 */
sealed interface SessionState {
    data class Active(val session: Session) : SessionState
    /**
     * Distinct from SignedOut while the saved session is still being read.
     */
    data object Loading : SessionState
    data object SignedOut : SessionState
}
