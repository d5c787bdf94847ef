/* Replacement of the pull-to-refresh library's label setter (the library is not served by Maven Central): the text shown while refreshing. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setRefreshingLabel(CharSequence label);
}
