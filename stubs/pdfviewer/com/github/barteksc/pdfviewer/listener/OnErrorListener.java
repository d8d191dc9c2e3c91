// Stand-in for android-pdf-viewer's listener (the library is not served): told why a load failed.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
	void onError(Throwable t);
}
