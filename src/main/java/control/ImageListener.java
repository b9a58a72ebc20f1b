package control;

import viewstate.ViewStateListener;

/**
 * What a panel reports to the controller; one instance per panel.
 */
public interface ImageListener extends ViewStateListener {
    void attachPanel(PanelApi panel);

    void onPanelChanged();

    void onPanelStateUpdated();

    boolean canShowPage(int page);

    int getPageCount();
}
