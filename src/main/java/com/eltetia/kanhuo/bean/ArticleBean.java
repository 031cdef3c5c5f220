package com.eltetia.kanhuo.bean;

/**
 * Answer of /api/url/fetch/: the post made from the fetched page.
 */
public class ArticleBean {

    private Article article;

    public Article getArticle() {
        return article;
    }

    public static class Article {
        private int post_id;

        public int getPost_id() {
            return post_id;
        }
    }
}
