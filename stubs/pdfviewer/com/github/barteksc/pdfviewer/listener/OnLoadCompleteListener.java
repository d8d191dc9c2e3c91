// Stand-in for android-pdf-viewer's listener (the library is not served): told the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
	void loadComplete(int nbPages);
}
