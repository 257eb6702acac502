package unnamed

// Other names of the same things, as the screens call them.

typealias Messenger = RxBus
typealias KLog = LogUtils
typealias SPUtils = PreferenceUtils
typealias EventReporter = AnalyticsUtils
typealias NotificationUtils = NotificationHelper
typealias AppRepository = ApiRepository
typealias CreditsRepository = ApiRepository
typealias DialItemViewModel = KeyBoardItemViewModel
typealias CreditsBinding = FragmentTabCreditsBinding
