// Stand-in for the Pinterest SDK (com.pinterest.android.pdk): the data a successful call answers.
package com.pinterest.android.pdk;

import java.util.List;

public class PDKResponse {
    private final List<PDKBoard> mBoardList;
    private final PDKBoard mBoard;

    PDKResponse(List<PDKBoard> boardList, PDKBoard board) {
        mBoardList = boardList;
        mBoard = board;
    }

    public List<PDKBoard> getBoardList() {
        return mBoardList;
    }

    public PDKBoard getBoard() {
        return mBoard;
    }
}
