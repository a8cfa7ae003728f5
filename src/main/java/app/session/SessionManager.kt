package app.session

import com.multiplatform.webview.web.WebViewNavigator

/** The web view's navigator, through which the app runs script in the page. */
typealias SessionManager = WebViewNavigator
