// Stand-in for the Zendesk SDK's com.zendesk.sdk.model.helpcenter.SimpleArticle, which no registry
// here serves: a help centre article by id, with an optional title.
package com.zendesk.sdk.model.helpcenter;

import java.io.Serializable;

public class SimpleArticle implements Serializable {

    private final Long id;
    private final String title;

    public SimpleArticle(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
