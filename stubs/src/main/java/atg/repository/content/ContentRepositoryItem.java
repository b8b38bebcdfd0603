// Stand-in for the host's item of a content repository: an item with a path (e.g. a file in a registry).
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface ContentRepositoryItem extends RepositoryItem {
  String getItemPath();
}
