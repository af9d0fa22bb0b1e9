/*
 * Shows content requests in one modal dialog fragment, which is built only when first needed.
 * show() launches on the main dispatcher, gets the cached dialog or builds one, then hands the
 * request to the intake of that dialog's pipeline. Building a dialog wires a fresh content stack,
 * request handler and intake into a pipeline. It also starts a collector that resubmits requests
 * when the stack pops, then either shows a new fragment or reuses one already registered under a
 * tag. A deferred lets concurrent callers wait for the same fragment, and dismissal clears the
 * cached reference so the next show builds again.
 */
package welbemex.kurogo.content.modal

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper
import app.modal.ModalContentRequestPipeline
import app.pipeline.ContentRequestIntake
import app.pagerefresh.HttpFetcher
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.UpdatedContentMessageRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.content.stack.ContentStack
import welbemex.kurogo.content.stack.ContentStackUpdate

public class ModalContentPresenter(
  coroutineScope: CoroutineScope,
  private val apiSequencer: ApiSequencer,
  private val httpRequestRunner: HttpFetcher,
  private val getActivity: suspend () -> AppCompatActivity,
  private val createContentStack: () -> ContentStack,
  private val createContentRequestHandlerAndJavaScriptPostInterceptHelper: () -> ContentRequestHandlerAndJavaScriptPostInterceptHelper,
  private val cachedPageUpdates: Flow<PageRefreshOptions>,
  private val updatedContentMessageRequest: Flow<UpdatedContentMessageRequest>,
) {
  /**
   * Adding Dispatchers.Main makes every coroutine launched here, including the fragment manager
   * work, run on the main thread.
   */
  private val coroutineScope: CoroutineScope = coroutineScope + Dispatchers.Main

  /**
   * Set once creation finishes and cleared by the dismiss callback.
   */
  var dialogFragment: ContentDialogFragment? = null

  /**
   * Non-null only while a creation is in progress, so a second caller awaits it instead of
   * building a second dialog.
   */
  private var pendingFragment: CompletableDeferred<ContentDialogFragment>? = null

  private suspend fun getContentDialogFragment(): ContentDialogFragment =
    dialogFragment ?: createDialogFragment().also { dialogFragment = it }

  private suspend fun createDialogFragment(): ContentDialogFragment {
    // The new deferred is stored before the first suspension (getActivity), so any caller arriving
    // during creation finds it and waits.
    return this.pendingFragment?.await()
      ?: kotlinx.coroutines.CompletableDeferred<ContentDialogFragment>().also { deferred ->
        this.pendingFragment = deferred
        val activity: AppCompatActivity = this.getActivity.invoke()
        val pair = this.createContentRequestHandlerAndJavaScriptPostInterceptHelper.invoke()
        val contentRequestHandler = pair.component1()
        val javaScriptPostInterceptHelper = pair.component2()
        val contentRequestIntake = ContentRequestIntake(contentRequestHandler)
        val stack = this.createContentStack.invoke()
        // The collector runs in the presenter's scope rather than the fragment's, and resubmits
        // with isAddToContentStack cleared.
        this.coroutineScope.launch {
          // Each pop of the stack submits the request carried by the update again
          stack.filteredUpdates
            .filter { update -> update.type == ContentStackUpdate.Type.POP }
            .collect { update ->
              contentRequestIntake.handleContentRequest(update.currentContentRequest.copy(isAddToContentStack = false))
            }
        }
        val pipeline = ModalContentRequestPipeline(contentRequestIntake, stack, javaScriptPostInterceptHelper)

        // Clearing pendingFragment before completing lets a later creation, after a dismiss, start
        // fresh instead of reusing this deferred.
        val onAttached: (ContentDialogFragment) -> Unit = { fragment ->
          this.pendingFragment = null
          deferred.complete(fragment)
        }

        // With the cache cleared, the next show call builds a new stack, pipeline and fragment.
        val onDismiss: () -> Unit = {
          this.dialogFragment = null
        }

        // Locking on the companion object serializes the find-or-create of the tagged fragment.
        synchronized(ContentDialogFragment.Companion) {
          val manager = activity.supportFragmentManager
          // Reuse a dialog that is still registered with the fragment manager
          val fragment = manager.fragments.find { it.tag == "content_dialog" } as? ContentDialogFragment
            ?: ContentDialogFragment()
          // A fragment that is already added is used as is, keeping its existing pipeline, and
          // completes the deferred at once.
          if (!fragment.isAdded) {
            fragment.apiSequencer = this.apiSequencer
            fragment.contentRequestPipeline = pipeline
            fragment.httpRequestRunner = this.httpRequestRunner
            // For a new fragment, the deferred completes only when the fragment invokes
            // attachCallback, so the await below suspends until then.
            fragment.attachCallback = { onAttached(fragment) }
            fragment.dismissCallback = onDismiss
            fragment.cachedPageUpdates = this.cachedPageUpdates
            fragment.updatedContentMessageRequests = this.updatedContentMessageRequest
            fragment.show(manager, "content_dialog")
          } else {
            onAttached(fragment)
          }
        }
      }.await()
  }

  public fun show(contentRequest: ContentRequest) {
    this.coroutineScope.launch {
      val fragment = this@ModalContentPresenter.getContentDialogFragment()
      // The request goes to whatever pipeline the fragment holds, which for a reused fragment is
      // the one it already had.
      fragment.contentRequestPipeline.contentRequestIntake.handleContentRequest(contentRequest)
    }
  }
}
