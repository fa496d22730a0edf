package com.allalin.singleissuelibrary;

import com.allalin.singleissuelibrary.model.Article;
import com.allalin.singleissuelibrary.model.Page;

import java.util.ArrayList;

public class Util {

    /**
     * The article's landscape pages when the screen is wider than high and it has them, else its
     * pages.
     */
    public static ArrayList<Page> getCorrectPages(Article article) {
        if (ReaderApplication.width > ReaderApplication.height && !article.getLandscapePages().isEmpty()) {
            return article.getLandscapePages();
        }
        return article.getPages();
    }
}
