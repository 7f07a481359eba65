/*
 * Builds a paged search query in the same way as BaseQueryBuilder but without location, with the
 * status type fixed at 2, and with a default user of uid 0 and sex 0 when there is no current
 * user. Before build, setPageSize needs a positive value and setDelegate must have been called.
 */
package com.cyvaza.activity.search.query;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;

public class UserQueryBuilder implements QueryBuilder {
   protected QueryBuilder delegate;
   protected int page;
   protected int pageSize = -1;

   protected void checkPageSize() {
      if(this.pageSize <= 0) {
         throw new RuntimeException("need set page size firstly");
      }
   }

   @Override
   public void setDelegate(QueryBuilder d) {
      this.delegate = d;
   }

   protected void appendDefaultUser(StringBuilder q) {
      // Neither user helper closes its brace. build's next append starts with }, so both variants
      // produce a closed object.
      q.append("&user={\"uid\":0");
      q.append(",\"sex\":");
      q.append(0);
   }

   protected void appendUser(StringBuilder q, UserInfo info) {
      q.append("&user={\"uid\":").append(info.userId);
      q.append(",\"sex\":");
      if(info.sex.equalsIgnoreCase("m")) {
         q.append(1);
      } else {
         q.append(0);
      }

   }

   @Override
   public String build() {
      this.checkPageSize();
      UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
      StringBuilder q = new StringBuilder();
      if(userInfo == null) {
         this.appendDefaultUser(q);
      } else {
         this.appendUser(q, userInfo);
      }

      // For user 7 with sex "m" and page 0, the result is
      // &user={"uid":7,"sex":1}&status={"t":2,"m":0}&condition=...&p=0.
      q.append("}&status={\"t\":");
      q.append(2);
      q.append(",\"m\":");
      q.append(0);
      q.append("}&condition=");
      q.append(this.delegate.build());
      q.append("&p=");
      q.append(this.page);
      return q.toString();
   }

   @Override
   public void setPageSize(int ps) {
      this.pageSize = ps;
   }

   @Override
   public void setPage(int p) {
      this.page = p;
   }
}
