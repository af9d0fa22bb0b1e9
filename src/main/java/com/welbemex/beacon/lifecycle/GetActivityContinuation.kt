package com.welbemex.beacon.lifecycle

import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.ActivityTracker
import kotlinx.coroutines.CompletableDeferred

// Returns the current activity, or waits for a pending one; otherwise waits for the next activity to arrive
suspend fun ActivityTracker.getActivity(): AppCompatActivity {
    val res = currentActivity ?: listener?.await()
    if (res != null) {
        return res
    }
    // Neither a current activity nor a pending result was found, so a fresh deferred is installed
    // and waited on.
    val job = CompletableDeferred<AppCompatActivity>()
    // This replaces any earlier listener; whoever completes it resumes this caller.
    listener = job
    return job.await()
}
