package io.rong.imlib.navigation;

import java.util.ArrayList;
import java.util.List;

/** Reads the navigation addresses a token may carry after its last "@", separated by ";". */
public class TokenParser {

    public List<String> getNaviFromToken(String token) {
        List<String> list = new ArrayList<>();
        int at = token == null ? -1 : token.lastIndexOf(NavigationConstant.NAVI_IN_TOKEN_SPLIT_SYMBOL);
        if (at < 0) {
            return list;
        }
        for (String navi : token.substring(at + 1).split(NavigationConstant.NAVI_SPLIT_SYMBOL)) {
            if (!navi.trim().isEmpty()) {
                list.add(navi.trim());
            }
        }
        return list;
    }
}
