package welbemex.kurogo.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.pagerefresh.SiteUrlStore
import app.api.models.HelloApiResponse
import app.api.models.TabInfoItem
import app.bottomnav.BadgeConfiguration
import app.bottomnav.BottomTabBarViewModel
import app.bottomnav.BottomTabConfiguration
import app.bottomnav.TabIcons
import app.bottomnav.TabItemViewModel
import app.content.Config
import app.content.ContentRequest
import app.content.ContentTabConfiguration
import app.pipeline.ContentRequestIntake
import app.pipeline.ContentRequestPipeline
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.renvitro.RenviTroCreator
import app.menu.MenuItemViewModel
import app.toolbar.ToolbarViewModel
import kotlinx.coroutines.flow.collect
import app.toolbar.usermenu.UserMenuDependencies
import theme.SiteTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.api.updated.LoginApiResponse
import welbemex.kurogo.content.modal.ModalContentPresenter
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Builds the per-tab content pipelines and the bottom navigation from a HELLO response. It can
 * also gate tab setup on a login shown in the modal presenter.
 */
class Modo4ContentInitializer(
  val coroutineScope: CoroutineScope,
  val apiSequencer: ApiSequencer,
  val multi: Multi,
  val multi2: Multi2,
  val modalContentPresenter: ModalContentPresenter,
  val siteRequestRepository: SiteUrlStore,
  val siteTheme: Flow<SiteTheme?>,
  val userMenuPresenter: UserMenuDependencies,
  val screenViewModel: ScreenViewModel,
  val tabbedContentViewModel: TabbedContentViewModel,
  val bottomNavigationViewModel: BottomTabBarViewModel,
  val contentTabBottomNavigationViewModel: TabItemViewModel,
) {
  val initialized = AtomicBoolean(false)

  /** The toolbar of the content screen, shown (like the modal's) with the user menu button. */
  val toolbarViewModel = ToolbarViewModel(InitializeTabFlow(siteTheme).filterNotNull()).apply { expanded.set(true) }

  /**
   * Starts the screen's work once: the splash until the first HELLO, then the content with its
   * toolbar (tabs, or the login page first when HELLO requires it), the root page of each tab,
   * the user menu button, the tab selection in both directions, closing the modal on a site switch, the Communicate session of
   * the site's messaging registration and a login's refresh.
   */
  fun initialize() {
    if (!initialized.compareAndSet(false, true)) {
      return
    }
    coroutineScope.launch { initialize9(toolbarViewModel) }
    coroutineScope.launch { initialize3(toolbarViewModel) }
    coroutineScope.launch { initialize2() }
    coroutineScope.launch { initialize10() }
    coroutineScope.launch { observeTabIndex() }
    coroutineScope.launch { multi.state.collect { selectActiveTab(it) } }
    coroutineScope.launch { multi.configState.distinctUntilChangedBy { it.pipelines }.collect { submitRootRequests(it) } }
    coroutineScope.launch { apiSequencer.loginFlow.collect(InitializeLoginCollector(this@Modo4ContentInitializer)) }
  }

  /**
   * Shows [request] in the modal presenter, waits for the first non-null login response
   * and runs [onLogin] when its action is a login.
   */
  suspend fun handleAuthenticationBeforeConfiguringTabs(
    request: ContentRequest,
    onLogin: suspend () -> Unit,
  ) {
    modalContentPresenter.show(contentRequest = request)

    // Suspends until the sequencer publishes a non-null login response. Any action other than
    // LOGIN returns without running onLogin.
    val loginResponse = apiSequencer
      .loginFlow
      .filterNotNull()
      .first()

    if (loginResponse.actionType == LoginApiResponse.ActionType.LOGIN) {
      onLogin()
    }
  }

  /**
   * Sets up a ContentRequestPipeline for each top-level tab of the HELLO response
   * and fills the bottom navigation with the tabs and their badges.
   */
  suspend fun configureTabs(
    helloResponse: HelloApiResponse,
  ) {
    val contentTabConfigurationDeferreds = helloResponse
      .tabInfo
      .tabInfoItems
      .mapNotNull { tabItem: TabInfoItem ->
        val title = tabItem.title
        val rootUrl = RenviTroCreator.create(tabItem.rootUrl)
        // A tab is dropped when it has no icon name, no title, or a root URL that RenviTroCreator
        // cannot turn into a URL.
        val iconName: String = tabItem.iconName ?: return@mapNotNull null
        return@mapNotNull if (title != null && rootUrl != null) {
          ContentTabConfiguration(
            title = title,
            rootUrl = rootUrl,
            tabName = iconName,
          )
        } else {
          null
        }
      }

    // One content stack and pipeline per tab, up to the tab limit
    val statefulDataTransactionsForTabs = contentTabConfigurationDeferreds
      .map { c -> Config(c.rootUrl) }
      .take(multi.tabLimit)
      .map { contentConfig: Config ->
        val contentRequestHelper = multi.createContentRequestHandlerAndJavaScriptPostInterceptHelper.invoke()
        val contentRequestIntake = ContentRequestIntake(
          contentRequestHandler = contentRequestHelper.contentRequestHandler,
        )
        val contentView = multi.createContentStack()
        // The stack update runs in the multi scope, so configureTabs never waits for it. The
        // intake and view it uses are created before the launch.
        multi.coroutineScope.launch {
          multi.collectStackUpdates(contentView, contentRequestIntake)
        }
        val pipeline = ContentRequestPipeline(
          rootRenviTro = contentConfig.rootRenviTro,
          contentRequestIntake = contentRequestIntake,
          contentStack = contentView,
          javaScriptPostInterceptHelper = contentRequestHelper.javaScriptPostInterceptHelper,
        )
        pipeline
      }

    // This is launched rather than awaited, so configureTabs can return before the pipelines are
    // handed over.
    multi.coroutineScope.launch {
      multi.updateConfigs(statefulDataTransactionsForTabs, KurogoContentActivity.DEFAULT_INDEX)
    }

    // Badge for the messages tab: none for 0, otherwise the count
    val badgeConfigurationFlow = apiSequencer
      .generalApiResponseValues
      .map { generalApiResponseKey ->
        when (generalApiResponseKey) {
          // Any non-zero value becomes a count badge. For example, 3 shows 3, and negative values
          // also produce a count badge.
          0 -> BadgeConfiguration.BadgeNone.DEFAULT
          else -> BadgeConfiguration.BadgeCount(
            count = generalApiResponseKey,
          )
        }
      }

    val mutabledStatefulDataTransactionsForTabs =
      contentTabConfigurationDeferreds
        .take(multi.tabLimit)
        .map { contentTabConfiguration: ContentTabConfiguration ->
          return@map if (contentTabConfiguration.tabName.lowercase(Locale.US) == "messages") {
            BottomTabConfiguration(
              contentTabConfiguration = contentTabConfiguration,
              badgeConfiguration = badgeConfigurationFlow,
            )
          } else {
            BottomTabConfiguration(
              contentTabConfiguration = contentTabConfiguration,
            )
          }
        }

    // The LiveData values below are assigned with .value, which must happen on the main thread.
    withContext(Dispatchers.Main) {
      val menuItemsFromTabConfigurations: List<MenuItemViewModel>? =
        mutabledStatefulDataTransactionsForTabs.mapIndexed { index: Int, it: BottomTabConfiguration ->
          val tab = it.contentTabConfiguration
          // An icon name missing from ICONS_BY_TAB leaves both drawable ids null.
          TabIcons.ICONS_BY_TAB.get(key = tab.tabName).let { tabIcons ->
            MenuItemViewModel(
              id = index,
              title = tab.title,
              defaultIconDrawableId = tabIcons?.default?.let { contentTabBottomNavigationViewModel.getDrawableIdByTabName(it) },
              selectedIconDrawableId = tabIcons?.active?.let { contentTabBottomNavigationViewModel.getDrawableIdByTabName(it) },
              action = contentTabBottomNavigationViewModel.createMenuItemClickListener(),
            )
          }
        }

      // Every tab carries a badge flow (the others' default shows none), so indices in this list match tab indices.
      val badgeConfigurations: List<Flow<BadgeConfiguration>> =
        mutabledStatefulDataTransactionsForTabs.map { it.badgeConfiguration }.filterNotNull()
      val statefulSumOfTabs: LiveData<List<BadgeConfiguration>> =
        combine(*badgeConfigurations.toTypedArray()) { badges -> badges.toList() }.asLiveData()
      val listOfMenuItemViewModels: List<MenuItemViewModel>? = menuItemsFromTabConfigurations
      contentTabBottomNavigationViewModel.bottomNavigationViewModel.menuItems.value =
        listOfMenuItemViewModels?.toMutableList()
      contentTabBottomNavigationViewModel.bottomNavigationViewModel.tabsSource.value = statefulSumOfTabs
    }
  }
}
